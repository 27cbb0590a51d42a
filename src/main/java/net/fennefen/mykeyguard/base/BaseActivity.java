/*
 * Gives every activity a context field and the ShareProUtil instance, both set in onCreate;
 * subclasses must call super.onCreate before they use shareProUtil, as TagActivity does.
 */
package net.fennefen.mykeyguard.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.fennefen.mykeyguard.utils.ShareProUtil;

/**
 * Activity 基类
 */
public class BaseActivity extends FragmentActivity {

    protected String TAG = getClass().getName();

    protected Context context;

    protected ShareProUtil shareProUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        shareProUtil = ShareProUtil.getInstance(this);
    }
}

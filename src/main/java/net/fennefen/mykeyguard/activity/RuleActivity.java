/*
 * Builds the level-rule text from PersonConstant.LV_NAME and the start points in LEVEL_POINTS.
 * Each level runs from its own start to the next level's start, and the last one is open-ended.
 */
package net.fennefen.mykeyguard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.constants.PersonConstant;

/**
 * 等级规则：各等级名称及所需经验
 */
public class RuleActivity extends BaseActivity {

    /**
     * 各等级的起始经验，与 UserInfoActivity 的分段一致
     */
    private static final int[] LEVEL_POINTS = {0, 10, 40, 150, 300, 500};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule);

        TextView left = (TextView) findViewById(R.id.tv_title_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_name)).setText("等级规则");

        // Grown by string concatenation, one line per level, then set on the text view once.
        String rule = "";
        for (int i = 0; i < PersonConstant.LV_NAME.length; i++) {
            // Levels are numbered from 1 while the arrays are indexed from 0, so index 0 is
            // printed as LV1.
            rule = rule + "LV" + (i + 1) + " " + PersonConstant.LV_NAME[i] + "：";
            // Every level but the last shows a range: index 1 gives "10-40 经验". LV_NAME must not
            // have more entries than LEVEL_POINTS.
            if (i + 1 < LEVEL_POINTS.length) {
                rule = rule + LEVEL_POINTS[i] + "-" + LEVEL_POINTS[i + 1] + " 经验\n";
            } else {
                // With the six points shown, index 5 gives "LV6 <name>：500 经验以上".
                rule = rule + LEVEL_POINTS[i] + " 经验以上\n";
            }
        }
        ((TextView) findViewById(R.id.rule_tv_level)).setText(rule);
    }
}

/*
 * Orders contact beans by their sort letter and puts "#" after every letter. When two beans share
 * a letter, including two "#", the strings that CharacterParserUtil.getSelling returns for their
 * names decide the order.
 */
package net.fennefen.mykeyguard.utils;

import java.util.Comparator;

import net.fennefen.mykeyguard.bean.ContacterSortBean;

/**
 * 按拼音首字母排序, "#" 排在最后
 */
public class PinyinComparator implements Comparator<ContacterSortBean> {

    @Override
    public int compare(ContacterSortBean o1, ContacterSortBean o2) {
        // When both letters are "#", this branch runs first, so two "#" beans are ordered by name
        // instead of each returning 1.
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return CharacterParserUtil.getInstance().getSelling(o1.getName())
                    .compareTo(CharacterParserUtil.getInstance().getSelling(o2.getName()));
        } else if (o1.getSortLetters().equals("#")) {
            return 1;
        } else if (o2.getSortLetters().equals("#")) {
            return -1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}

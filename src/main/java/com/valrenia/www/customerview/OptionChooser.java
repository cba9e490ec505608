package com.valrenia.www.customerview;

import java.util.List;

/**
 * choose is an index into optionList, which is passed back unchanged.
 */
public interface OptionChooser {
    /**
     * 选择选项后调用
     * @param optionList 原选项列表
     * @param choose 选择的哪个
     */
    void chooseOption(List<String> optionList, int choose);

}

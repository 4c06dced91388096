/*
 * One registration step: load it with a parameter, save it, and validate it to an int code.
 */
package com.ralderex.renrencupid.data;

public interface IRegisterStep {
    // 载入当前步骤的数据
    public void loadCurrentStep(Object param);

    // 保存当前步骤的数据
    public void saveCurrentStep();

    // 验证当前步骤的数据是否合法
    public int validate();
}

package com.melredor;

import com.melredor.sdk.plugin.UMLUser;

/**
 * 游戏调用用户功能的入口，交出 MLSDK.init 初始化过的 UMLUser 实例
 */
public class MelreDorUser extends UMLUser {
    /**
     * Returns the UMLUser instance, not a MelreDorUser; this class adds no behaviour of its own.
     */
    public static UMLUser getInstance() {
        return UMLUser.getInstance();
    }
}

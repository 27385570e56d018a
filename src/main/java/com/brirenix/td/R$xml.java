package com.brirenix.td;

public final class R$xml {
    public static final int achievements = 2130968576;
    public static final int map1 = 2130968577;
    public static final int map2 = 2130968578;
    public static final int map3 = 2130968579;
    public static final int rule = 2130968580;
    public static final int ui_game = 2130968581;
    public static final int ui_mainmenu = 2130968582;
}

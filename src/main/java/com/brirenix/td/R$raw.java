package com.brirenix.td;

public final class R$raw {
        public static final int airship_death = 0x7f050000;
        public static final int airship_walk = 0x7f050001;
        public static final int bicycle_death = 0x7f050002;
        public static final int bicycle_walk = 0x7f050003;
        public static final int bunker_attack = 0x7f050004;
        public static final int copter_death = 0x7f050005;
        public static final int copter_walk = 0x7f050006;
        public static final int footman_death1 = 0x7f050007;
        public static final int footman_death2 = 0x7f050008;
        public static final int footman_walk = 0x7f050009;
        public static final int frozen_attack = 0x7f05000a;
        public static final int frozen_explose = 0x7f05000b;
        public static final int jeep_death = 0x7f05000c;
        public static final int jeep_walk = 0x7f05000d;
        public static final int launcher_attack = 0x7f05000e;
        public static final int lazer_attack = 0x7f05000f;
        public static final int missle_explose = 0x7f050010;
        public static final int portal = 0x7f050011;
        public static final int ta = 0x7f050012;
    }

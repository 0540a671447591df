package com.teldevex.touchAlarmLite;

/**
 * Wrapper class for holding our resource references.
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int alarm_classic=0x7f020000;
        public static final int alarm_cow=0x7f020001;
        public static final int alarm_math=0x7f020002;
        public static final int alarm_mr_clockie=0x7f020003;
        public static final int alarm_mr_clockie_broke=0x7f020004;
        public static final int alarm_music=0x7f020005;
        public static final int alarm_mystery=0x7f020006;
        public static final int app_icon=0x7f020007;
        public static final int aurora=0x7f020008;
        public static final int background=0x7f020009;
        public static final int black_bg=0x7f02000a;
        public static final int boat=0x7f02000b;
        public static final int btn_back=0x7f02000c;
        public static final int btn_cancel=0x7f02000d;
        public static final int btn_get=0x7f02000e;
        public static final int btn_okay=0x7f02000f;
        public static final int chalk_0=0x7f020010;
        public static final int chalk_1=0x7f020011;
        public static final int chalk_2=0x7f020012;
        public static final int chalk_3=0x7f020013;
        public static final int chalk_4=0x7f020014;
        public static final int chalk_5=0x7f020015;
        public static final int chalk_6=0x7f020016;
        public static final int chalk_7=0x7f020017;
        public static final int chalk_8=0x7f020018;
        public static final int chalk_9=0x7f020019;
        public static final int chalk_m=0x7f02001a;
        public static final int chalk_p=0x7f02001b;
        public static final int clock_hole=0x7f02001c;
        public static final int combo_back=0x7f02001d;
        public static final int combo_front=0x7f02001e;
        public static final int cow_dead=0x7f02001f;
        public static final int cow_left=0x7f020020;
        public static final int cow_right=0x7f020021;
        public static final int eggs=0x7f020022;
        public static final int glow=0x7f020023;
        public static final int gradient=0x7f020024;
        public static final int ic_launcher=0x7f020025;
        public static final int ico_fb=0x7f020026;
        public static final int ico_twitter=0x7f020027;
        public static final int ico_youtube=0x7f020028;
        public static final int keyboard_back=0x7f020029;
        public static final int keyboard_enter=0x7f02002a;
        public static final int keyboard_gone=0x7f02002b;
        public static final int keyboard_shift=0x7f02002c;
        public static final int lobby=0x7f02002d;
        public static final int magnifying_glass=0x7f02002e;
        public static final int math_dismiss=0x7f02002f;
        public static final int math_snooze=0x7f020030;
        public static final int mathboard=0x7f020031;
        public static final int music=0x7f020032;
        public static final int power=0x7f020033;
        public static final int sanya=0x7f020034;
        public static final int settings=0x7f020035;
        public static final int sleep_button=0x7f020036;
        public static final int snooze_button=0x7f020037;
        public static final int splash_landscape=0x7f020038;
        public static final int splash_portrait=0x7f020039;
        public static final int switch_knob=0x7f02003a;
        public static final int touchin=0x7f02003b;
        public static final int trash=0x7f02003c;
        public static final int turf=0x7f02003d;
        public static final int volume_speaker=0x7f02003e;
        public static final int wetlands=0x7f02003f;
        public static final int widget_preview=0x7f020040;
    }
    public static final class id {
        public static final int mainLayout=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int alarm_smash=0x7f040000;
        public static final int alarm_up=0x7f040001;
        public static final int cow_moo=0x7f040002;
        public static final int default_alarm=0x7f040003;
        public static final int default_fragment_shader=0x7f040004;
        public static final int default_vertex_shader=0x7f040005;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}

package com.renvivex.ui.imagepick;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int cbs_application_loadres = 0x7f010018;
        public static final int cbs_slide_in_bottom = 0x7f01001e;
        public static final int cbs_slide_in_left = 0x7f01001f;
        public static final int cbs_slide_in_right = 0x7f010020;
        public static final int cbs_slide_out_bottom = 0x7f010021;
        public static final int cbs_slide_out_left = 0x7f010022;
        public static final int cbs_slide_out_right = 0x7f010023;

        private anim() {
        }
    }

    public static final class attr {
        public static final int layoutManager = 0x7f03026e;
        public static final int reverseLayout = 0x7f03039e;
        public static final int spanCount = 0x7f0303d7;
        public static final int stackFromEnd = 0x7f0303dd;

        private attr() {
        }
    }

    public static final class color {
        public static final int aliceblue = 0x7f050024;
        public static final int antiquewhite = 0x7f050027;
        public static final int aqua = 0x7f05002b;
        public static final int aquamarine = 0x7f05002c;
        public static final int azure = 0x7f05002d;
        public static final int beige = 0x7f050035;
        public static final int bisque = 0x7f05003a;
        public static final int black = 0x7f05003b;
        public static final int blanchedalmond = 0x7f050041;
        public static final int blue = 0x7f050042;
        public static final int blueviolet = 0x7f050048;
        public static final int brown = 0x7f050050;
        public static final int burlywood = 0x7f050052;
        public static final int cadetblue = 0x7f050057;
        /**
         * 淡蓝
         **/
        public static final int cbs_imagepick_bg_light_blue = 0x7f05006c;
        public static final int cbs_imagepick_dialog_bg = 0x7f05006d;
        /**
         * 灰色
         **/
        public static final int cbs_imagepick_gray = 0x7f05006e;
        public static final int cbs_imagepick_holo_blue_bright = 0x7f05006f;
        public static final int cbs_imagepick_light_black = 0x7f050070;
        /**
         * 轻黑
         **/
        public static final int cbs_imagepick_light_black_ = 0x7f050071;
        /**
         * 轻黑色
         **/
        public static final int cbs_imagepick_light_black_AA = 0x7f050072;
        /**
         * 轻灰
         **/
        public static final int cbs_imagepick_light_gray = 0x7f050073;
        public static final int cbs_imagepick_light_white_ = 0x7f050074;
        public static final int cbs_imagepick_menu_bg = 0x7f050075;
        /**
         * 选项卡背景
         **/
        public static final int cbs_imagepick_tab_bg = 0x7f050076;
        public static final int chartreuse = 0x7f050078;
        public static final int chocolate = 0x7f05007a;
        public static final int coral = 0x7f05008c;
        public static final int cornflowerblue = 0x7f05008d;
        public static final int cornsilk = 0x7f05008e;
        public static final int crimson = 0x7f05008f;
        public static final int cyan = 0x7f050094;
        public static final int darkblue = 0x7f050095;
        public static final int darkcyan = 0x7f050096;
        public static final int darkgoldenrod = 0x7f050097;
        public static final int darkgray = 0x7f050098;
        public static final int darkgreen = 0x7f050099;
        public static final int darkgrey = 0x7f05009a;
        public static final int darkkhaki = 0x7f05009b;
        public static final int darkmagenta = 0x7f05009c;
        public static final int darkolivegreen = 0x7f05009d;
        public static final int darkorange = 0x7f05009e;
        public static final int darkorchid = 0x7f05009f;
        public static final int darkred = 0x7f0500a0;
        public static final int darksalmon = 0x7f0500a1;
        public static final int darkseagreen = 0x7f0500a2;
        public static final int darkslateblue = 0x7f0500a3;
        public static final int darkslategray = 0x7f0500a4;
        public static final int darkslategrey = 0x7f0500a5;
        public static final int darkturquoise = 0x7f0500a6;
        public static final int darkviolet = 0x7f0500a7;
        public static final int deeppink = 0x7f0500a8;
        public static final int deepskyblue = 0x7f0500a9;
        public static final int dimgray = 0x7f0500e5;
        public static final int dimgrey = 0x7f0500e6;
        public static final int dodgerblue = 0x7f0500e7;
        public static final int firebrick = 0x7f0500ec;
        public static final int floralwhite = 0x7f0500ed;
        public static final int forestgreen = 0x7f050103;
        public static final int fuchsia = 0x7f050104;
        public static final int gainsboro = 0x7f050107;
        public static final int ghostwhite = 0x7f050108;
        public static final int gold = 0x7f050109;
        public static final int goldenrod = 0x7f05010a;
        public static final int gray = 0x7f05010b;
        public static final int green = 0x7f050117;
        public static final int greenyellow = 0x7f050119;
        public static final int grey = 0x7f05011a;
        public static final int halftrans = 0x7f05011b;
        public static final int honeydew = 0x7f050125;
        public static final int hotpink = 0x7f050126;
        public static final int indianred = 0x7f050127;
        public static final int indigo = 0x7f050128;
        public static final int ivory = 0x7f050129;
        public static final int khaki = 0x7f05012a;
        public static final int lavender = 0x7f05012b;
        public static final int lavenderblush = 0x7f05012c;
        public static final int lawngreen = 0x7f05012d;
        public static final int lemonchiffon = 0x7f05012e;
        public static final int lightblue = 0x7f05012f;
        public static final int lightcoral = 0x7f050130;
        public static final int lightcyan = 0x7f050131;
        public static final int lightgoldenrodyellow = 0x7f050132;
        public static final int lightgray = 0x7f050133;
        public static final int lightgreen = 0x7f050134;
        public static final int lightgrey = 0x7f050135;
        public static final int lightpink = 0x7f050136;
        public static final int lightsalmon = 0x7f050137;
        public static final int lightseagreen = 0x7f050138;
        public static final int lightskyblue = 0x7f050139;
        public static final int lightslategray = 0x7f05013a;
        public static final int lightslategrey = 0x7f05013b;
        public static final int lightsteelblue = 0x7f05013c;
        public static final int lightyellow = 0x7f05013d;
        public static final int lime = 0x7f05013e;
        public static final int limegreen = 0x7f05013f;
        public static final int linen = 0x7f050142;
        public static final int magenta = 0x7f0502f7;
        public static final int maroon = 0x7f0502f8;
        public static final int mediumaquamarine = 0x7f05039e;
        public static final int mediumblue = 0x7f05039f;
        public static final int mediumorchid = 0x7f0503a0;
        public static final int mediumpurple = 0x7f0503a1;
        public static final int mediumseagreen = 0x7f0503a2;
        public static final int mediumslateblue = 0x7f0503a3;
        public static final int mediumspringgreen = 0x7f0503a4;
        public static final int mediumturquoise = 0x7f0503a5;
        public static final int mediumvioletred = 0x7f0503a6;
        public static final int midnightblue = 0x7f0503ad;
        public static final int mintcream = 0x7f0503ae;
        public static final int mistyrose = 0x7f0503af;
        public static final int moccasin = 0x7f0503b0;
        public static final int navajowhite = 0x7f0503eb;
        public static final int navy = 0x7f0503ec;
        public static final int oldlace = 0x7f0503f0;
        public static final int olive = 0x7f0503f1;
        public static final int olivedrab = 0x7f0503f2;
        public static final int orange = 0x7f0503f3;
        public static final int orangered = 0x7f0503f8;
        public static final int orchid = 0x7f0503f9;
        public static final int palegoldenrod = 0x7f0503fa;
        public static final int palegreen = 0x7f0503fb;
        public static final int paleturquoise = 0x7f0503fc;
        public static final int palevioletred = 0x7f0503fd;
        public static final int papayawhip = 0x7f0503fe;
        public static final int peachpuff = 0x7f050400;
        public static final int peru = 0x7f050401;
        /**
         * 粉色
         **/
        public static final int pink = 0x7f05040b;
        public static final int plum = 0x7f05040c;
        public static final int powderblue = 0x7f05040d;
        public static final int purple = 0x7f050429;
        /**
         * 红色
         **/
        public static final int red = 0x7f05042a;
        public static final int rosybrown = 0x7f050435;
        public static final int royalblue = 0x7f050436;
        public static final int saddlebrown = 0x7f050437;
        public static final int salmon = 0x7f050438;
        public static final int sandybrown = 0x7f050439;
        public static final int seagreen = 0x7f05043a;
        public static final int seashell = 0x7f05043b;
        public static final int sienna = 0x7f050442;
        public static final int silver = 0x7f050443;
        public static final int skyblue = 0x7f050444;
        public static final int slateblue = 0x7f050445;
        public static final int slategray = 0x7f050446;
        public static final int slategrey = 0x7f050447;
        public static final int snow = 0x7f050448;
        public static final int springgreen = 0x7f050449;
        public static final int steelblue = 0x7f05044a;
        public static final int tan = 0x7f050452;
        public static final int teal = 0x7f050453;
        public static final int thistle = 0x7f050456;
        public static final int tomato = 0x7f050457;
        public static final int transparent = 0x7f05045d;
        public static final int turquoise = 0x7f05045f;
        public static final int violet = 0x7f050464;
        public static final int wheat = 0x7f050467;
        /**
         * 白色
         **/
        public static final int white = 0x7f050468;
        public static final int whitesmoke = 0x7f05046a;
        public static final int yellow = 0x7f05046c;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cbs_imagepick_activity_horizontal_margin = 0x7f06005c;
        public static final int cbs_imagepick_activity_vertical_margin = 0x7f06005d;
        /**
         * 照片高度
         **/
        public static final int cbs_imagepick_photo_height = 0x7f06005e;
        /**
         * 照片宽度
         **/
        public static final int cbs_imagepick_photo_width = 0x7f06005f;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0600b2;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int cbs_dialogfragment_background = 0x7f07011a;
        public static final int cbs_imagepick_btn = 0x7f07012b;
        public static final int cbs_imagepick_btn_hover = 0x7f07012c;
        public static final int cbs_imagepick_btn_sel = 0x7f07012d;
        public static final int cbs_imagepick_checkbox_selected = 0x7f07012e;
        public static final int cbs_imagepick_checkbox_up = 0x7f07012f;
        public static final int cbs_imagepick_light_black_ = 0x7f070130;
        public static final int cbs_imagepick_no_media = 0x7f070131;
        public static final int cbs_imagepick_on_focus_checkbox = 0x7f070132;
        public static final int cbs_imagepick_top_bar = 0x7f070133;

        private drawable() {
        }
    }

    public static final class id {
        /**
         * 底部容器
         **/
        public static final int cbs_imagepick_bottomcontainer = 0x7f080134;
        public static final int cbs_imagepick_check = 0x7f080135;
        /**
         * 照片
         **/
        public static final int cbs_imagepick_image = 0x7f080136;
        public static final int cbs_imagepick_item = 0x7f080137;
        public static final int cbs_imagepick_noimage = 0x7f080138;
        /**
         * 图片列表
         **/
        public static final int cbs_imagepick_recyclerview = 0x7f080139;
        public static final int cbs_imagepick_submit = 0x7f08013a;
        public static final int cbs_imagepick_tag1 = 0x7f08013b;
        public static final int item_touch_helper_previous_elevation = 0x7f080440;

        private id() {
        }
    }

    public static final class layout {
        public static final int cbs_application_loadres = 0x7f0b00bb;
        public static final int cbs_imagepick_gallery = 0x7f0b00ca;
        /**
         * 一个items的xml（item）
         **/
        public static final int cbs_imagepick_gallery_item = 0x7f0b00cb;

        private layout() {
        }
    }

    public static final class string {
        /**
         * 超过提示消息
         **/
        public static final int exceeded_popup = 0x7f100077;
        public static final int imagepick_btn_ok = 0x7f10008d;
        public static final int imagepick_btn_pick = 0x7f10008e;
        public static final int imagepick_btn_pick_mul = 0x7f10008f;

        private string() {
        }
    }

    public static final class style {
        public static final int MyDialogFrame = 0x7f11014a;
        public static final int cbs_imagepick_AppBaseTheme = 0x7f110496;
        public static final int cbs_imagepick_AppTheme = 0x7f110497;
        public static final int imagepick_btn = 0x7f11049d;
        public static final int imagepick_title_bar = 0x7f11049e;

        private style() {
        }
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a RecyclerView.
         */
        public static final int[] RecyclerView = {
                0x010100c4, 0x010100eb, 0x010100f1, 0x7f0301d5,
                0x7f0301d6, 0x7f0301d7, 0x7f0301d8, 0x7f0301d9,
                0x7f03026e, 0x7f03039e, 0x7f0303d7, 0x7f0303dd
        };
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;

        private styleable() {
        }
    }
}

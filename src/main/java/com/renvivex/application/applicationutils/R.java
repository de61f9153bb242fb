package com.renvivex.application.applicationutils;

public final class R {
	private R() {
	}

	public final static class drawable {
		private drawable() {
		}

		public final static int cbs_dialogfragment_background = 2131165466;
	}

	public final static class anim {
		private anim() {
		}

		public final static int cbs_application_loadres = 2130771992;
		public final static int cbs_slide_in_bottom = 2130771998;
		public final static int cbs_slide_in_left = 2130771999;
		public final static int cbs_slide_in_right = 2130772000;
		public final static int cbs_slide_out_bottom = 2130772001;
		public final static int cbs_slide_out_left = 2130772002;
		public final static int cbs_slide_out_right = 2130772003;
	}

	public final static class layout {
		private layout() {
		}

		public final static int cbs_application_loadres = 2131427515;
	}

	public final static class style {
		private style() {
		}

		public final static int MyDialogFrame = 2131820874;
	}

	public final static class color {
		private color() {
		}
		public final static int aliceblue = 2131034148;
		public final static int antiquewhite = 2131034151;
		public final static int aqua = 2131034155;
		public final static int aquamarine = 2131034156;
		public final static int azure = 2131034157;
		public final static int beige = 2131034165;
		public final static int bisque = 2131034170;
		public final static int black = 2131034171;
		public final static int blanchedalmond = 2131034177;
		public final static int blue = 2131034178;
		public final static int blueviolet = 2131034184;
		public final static int brown = 2131034192;
		public final static int burlywood = 2131034194;
		public final static int cadetblue = 2131034199;
		public final static int chartreuse = 2131034232;
		public final static int chocolate = 2131034234;
		public final static int coral = 2131034252;
		public final static int cornflowerblue = 2131034253;
		public final static int cornsilk = 2131034254;
		public final static int crimson = 2131034255;
		public final static int cyan = 2131034260;
		public final static int darkblue = 2131034261;
		public final static int darkcyan = 2131034262;
		public final static int darkgoldenrod = 2131034263;
		public final static int darkgray = 2131034264;
		public final static int darkgreen = 2131034265;
		public final static int darkgrey = 2131034266;
		public final static int darkkhaki = 2131034267;
		public final static int darkmagenta = 2131034268;
		public final static int darkolivegreen = 2131034269;
		public final static int darkorange = 2131034270;
		public final static int darkorchid = 2131034271;
		public final static int darkred = 2131034272;
		public final static int darksalmon = 2131034273;
		public final static int darkseagreen = 2131034274;
		public final static int darkslateblue = 2131034275;
		public final static int darkslategray = 2131034276;
		public final static int darkslategrey = 2131034277;
		public final static int darkturquoise = 2131034278;
		public final static int darkviolet = 2131034279;
		public final static int deeppink = 2131034280;
		public final static int deepskyblue = 2131034281;
		public final static int dimgray = 2131034341;
		public final static int dimgrey = 2131034342;
		public final static int dodgerblue = 2131034343;
		public final static int firebrick = 2131034348;
		public final static int floralwhite = 2131034349;
		public final static int forestgreen = 2131034371;
		public final static int fuchsia = 2131034372;
		public final static int gainsboro = 2131034375;
		public final static int ghostwhite = 2131034376;
		public final static int gold = 2131034377;
		public final static int goldenrod = 2131034378;
		public final static int gray = 2131034379;
		public final static int green = 2131034391;
		public final static int greenyellow = 2131034393;
		public final static int grey = 2131034394;
		public final static int halftrans = 2131034395;
		public final static int honeydew = 2131034405;
		public final static int hotpink = 2131034406;
		public final static int indianred = 2131034407;
		public final static int indigo = 2131034408;
		public final static int ivory = 2131034409;
		public final static int khaki = 2131034410;
		public final static int lavender = 2131034411;
		public final static int lavenderblush = 2131034412;
		public final static int lawngreen = 2131034413;
		public final static int lemonchiffon = 2131034414;
		public final static int lightblue = 2131034415;
		public final static int lightcoral = 2131034416;
		public final static int lightcyan = 2131034417;
		public final static int lightgoldenrodyellow = 2131034418;
		public final static int lightgray = 2131034419;
		public final static int lightgreen = 2131034420;
		public final static int lightgrey = 2131034421;
		public final static int lightpink = 2131034422;
		public final static int lightsalmon = 2131034423;
		public final static int lightseagreen = 2131034424;
		public final static int lightskyblue = 2131034425;
		public final static int lightslategray = 2131034426;
		public final static int lightslategrey = 2131034427;
		public final static int lightsteelblue = 2131034428;
		public final static int lightyellow = 2131034429;
		public final static int lime = 2131034430;
		public final static int limegreen = 2131034431;
		public final static int linen = 2131034434;
		public final static int magenta = 2131034871;
		public final static int maroon = 2131034872;
		public final static int mediumaquamarine = 2131035038;
		public final static int mediumblue = 2131035039;
		public final static int mediumorchid = 2131035040;
		public final static int mediumpurple = 2131035041;
		public final static int mediumseagreen = 2131035042;
		public final static int mediumslateblue = 2131035043;
		public final static int mediumspringgreen = 2131035044;
		public final static int mediumturquoise = 2131035045;
		public final static int mediumvioletred = 2131035046;
		public final static int midnightblue = 2131035053;
		public final static int mintcream = 2131035054;
		public final static int mistyrose = 2131035055;
		public final static int moccasin = 2131035056;
		public final static int navajowhite = 2131035115;
		public final static int navy = 2131035116;
		public final static int oldlace = 2131035120;
		public final static int olive = 2131035121;
		public final static int olivedrab = 2131035122;
		public final static int orange = 2131035123;
		public final static int orangered = 2131035128;
		public final static int orchid = 2131035129;
		public final static int palegoldenrod = 2131035130;
		public final static int palegreen = 2131035131;
		public final static int paleturquoise = 2131035132;
		public final static int palevioletred = 2131035133;
		public final static int papayawhip = 2131035134;
		public final static int peachpuff = 2131035136;
		public final static int peru = 2131035137;
		public final static int pink = 2131035147;
		public final static int plum = 2131035148;
		public final static int powderblue = 2131035149;
		public final static int purple = 2131035177;
		public final static int red = 2131035178;
		public final static int rosybrown = 2131035189;
		public final static int royalblue = 2131035190;
		public final static int saddlebrown = 2131035191;
		public final static int salmon = 2131035192;
		public final static int sandybrown = 2131035193;
		public final static int seagreen = 2131035194;
		public final static int seashell = 2131035195;
		public final static int sienna = 2131035202;
		public final static int silver = 2131035203;
		public final static int skyblue = 2131035204;
		public final static int slateblue = 2131035205;
		public final static int slategray = 2131035206;
		public final static int slategrey = 2131035207;
		public final static int snow = 2131035208;
		public final static int springgreen = 2131035209;
		public final static int steelblue = 2131035210;
		public final static int tan = 2131035218;
		public final static int teal = 2131035219;
		public final static int thistle = 2131035222;
		public final static int tomato = 2131035223;
		public final static int transparent = 2131035229;
		public final static int turquoise = 2131035231;
		public final static int violet = 2131035236;
		public final static int wheat = 2131035239;
		public final static int white = 2131035240;
		public final static int whitesmoke = 2131035242;
		public final static int yellow = 2131035244;
	}
}

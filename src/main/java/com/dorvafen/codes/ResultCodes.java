/*
 * Defines integer return codes as public static final constants, each named after its own
 * hexadecimal value, so callers compare results against these names instead of bare literals.
 */
package com.dorvafen.codes;

/**
 * 返回码定义
 **/
public class ResultCodes {
		/**
		 * These are compile-time constants, so their values are copied into any class that uses
		 * them, and changing one means recompiling those classes as well.
		 */
		public static final int CODE_1D08 = 0x1D08;
		public static final int CODE_1D0B = 0x1D0B;
		public static final int CODE_1D09 = 0x1D09;
		public static final int CODE_1D0A = 0x1D0A;
		public static final int CODE_8019 = 0x8019;
		public static final int CODE_1A30 = 0x1A30;
		public static final int CODE_1A31 = 0x1A31;

		public static final int CODE_1DAF= 0x1DAF;
		public static final int CODE_1DAC= 0x1DAC;
		public static final int CODE_1DAE= 0x1DAE;

		public static final int CODE_3A27 = 0x3A27;
		public static final int CODE_3A28 = 0x3A28;
		public static final int CODE_3A21 = 0x3A21;
		public static final int CODE_3A22= 0x3A22;
		public static final int CODE_3A23= 0x3A23;
		public static final int CODE_3A24= 0x3A24;
		public static final int CODE_1A21 = 0x1A21;
		public static final int CODE_1A22 = 0x1A22;
		public static final int CODE_1A23 = 0x1A23;

		public static final int CODE_1A29 = 0x1A29;



		/**
		 * Values such as 0xD121 (53537) fit in an int and stay positive, but would turn negative
		 * if narrowed to a short.
		 */
		public static final int CODE_D121 = 0xD121;
		public static final int CODE_D122 = 0xD122;

		public static final int CODE_1C01 = 0x1C01;
		public static final int CODE_1C02 = 0x1C02;
		public static final int CODE_1C03 = 0x1C03;
		public static final int CODE_1C04 = 0x1C04;
		public static final int CODE_1C05 = 0x1C05;
		public static final int CODE_1C06 = 0x1C06;
		public static final int CODE_1C07 = 0x1C07;

		public static final int CODE_F101 = 0xF101;
		public static final int CODE_F102 = 0xF102;

		public static final int CODE_F201 = 0xF201;
		public static final int CODE_F202 = 0xF202;
		/**
		 * The listing is not in numeric order, since 0x1D01 follows 0xF202, so lookups should not
		 * assume sorted values.
		 */
		public static final int CODE_1D01 = 0x1D01;
		public static final int CODE_1D04 = 0x1D04;
		public static final int CODE_1D05 = 0x1D05;

}

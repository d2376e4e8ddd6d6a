/*
 * Runnable that passes a byte array to onData of the reader's listener, read when it runs,
 * skipping null.
 */
package jp.co.zaltelio.sst;

import android.os.Build;

/**
 * Has no fields; its single static method is called on the class, so no instance is needed.
 */
public class DeviceModels {

	// Returns the index for the current device model, or -1 if the model is not listed.
	public static int getModelIndex() {
		// Build.MODEL is the receiver of equals and the literal is the argument, so the literal
		// must equal the whole model string; a device whose model matches here gets 0 after a
		// single comparison.
		if (Build.MODEL.equals("SO-01B")) {
			return 0;
		}
		if (Build.MODEL.equals("SC-02B")) {
			return 1;
		}
		// Two different literals, this one and the one just above, both return 1, so a caller
		// given 1 cannot tell which of the two models is running.
		if (Build.MODEL.equals("Galaxy")) {
			return 1;
		}
		if (Build.MODEL.equals("SC-01C")) {
			return 2;
		}
		if (Build.MODEL.equals("SH-03C")) {
			return 3;
		}

		if (Build.MODEL.equals("T-01C")) {
			return 4;
		}

		if (Build.MODEL.equals("IS03")) {
			return 5;
		}
		if (Build.MODEL.equals("IS06")) {
			return 6;
		}
		if (Build.MODEL.equals("X06HT")) {
			return 7;
		}
		// Returns 7 just like the check above; pairs of literals also share index 8 and index 10
		// below, so an index can stand for more than one model string.
		if (Build.MODEL.equals("HTC Desire")) {
			return 7;
		}
		if (Build.MODEL.equals("001HT")) {
			return 8;
		}
		// Shares index 8 with the literal just above: whichever of the two strings Build.MODEL
		// holds, the result is 8.
		if (Build.MODEL.equals("Desire HD")) {
			return 8;
		}
		if (Build.MODEL.equals("SBM003SH")) {
			return 9;
		}

		if (Build.MODEL.equals("001DL")) {
			return 10;
		}
		// Shares index 10 with the check above; this literal contains a space, and equals matches
		// the space exactly, so a value with two spaces or a trailing space returns -1.
		if (Build.MODEL.equals("Dell Streak")) {
			return 10;
		}
		if (Build.MODEL.equals("SBM005SH")) {
			return 11;
		}

		if (Build.MODEL.equals("Nexus S")) {
			return 12;
		}

		if (Build.MODEL.equals("SO-01C")) {
			return 13;
		}

		if (Build.MODEL.equals("PC36100")) {
			return 14;
		}
		if (Build.MODEL.equals("N-04C")) {
			return 15;
		}
		if (Build.MODEL.equals("IS04")) {
			return 16;
		}
		if (Build.MODEL.equals("IS05")) {
			return 17;
		}
		if (Build.MODEL.equals("L-06C")) {
			return 18;
		}
		if (Build.MODEL.equals("SH-13C")) {
			return 19;
		}
		if (Build.MODEL.equals("F-12C")) {
			return 20;
		}
		if (Build.MODEL.equals("P-07C")) {
			return 21;
		}
		if (Build.MODEL.equals("SBM009SH")) {
			return 22;
		}
		if (Build.MODEL.equals("SO-03C")) {
			return 23;
		}
		if (Build.MODEL.equals("N-06C")) {
			return 24;
		}
		if (Build.MODEL.equals("SH-12C")) {
			return 25;
		}
		if (Build.MODEL.equals("SO-02C")) {
			return 26;
		}
		if (Build.MODEL.equals("SO-01C")) {
			return 27;
		}
		if (Build.MODEL.equals("L-07C")) {
			return 28;
		}
		if (Build.MODEL.equals("SC-02C")) {
			return 29;
		}
		if (Build.MODEL.equals("IS11S")) {
			return 30;
		}
		if (Build.MODEL.equals("IS12SH")) {
			return 31;
		}
		if (Build.MODEL.equals("DM009SH")) {
			return 32;
		}
		if (Build.MODEL.equals("IS11SH")) {
			return 33;
		}
		if (Build.MODEL.equals("INFOBAR A01")) {
			return 34;
		}
		if (Build.MODEL.equals("IS11CA")) {
			return 35;
		}
		if (Build.MODEL.equals("SBM006SH")) {
			return 36;
		}
		if (Build.MODEL.equals("IS11T")) {
			return 37;
		}
		if (Build.MODEL.equals("007HW")) {
			return 38;
		}
		if (Build.MODEL.equals("IS11PT")) {
			return 39;
		}
		if (Build.MODEL.equals("SBM007SH")) {
			return 40;
		}
		if (Build.MODEL.equals("003P")) {
			return 41;
		}
		if (Build.MODEL.equals("008Z")) {
			return 42;
		}
		// This literal is the one that returns 22 with one more trailing character; because equals
		// needs the whole string to match, the longer model gets 43 and the shorter gets 22, with
		// neither matching the other.
		if (Build.MODEL.equals("SBM009SHY")) {
			return 43;
		}
		if (Build.MODEL.equals("SBM007SHK")) {
			return 44;
		}
		if (Build.MODEL.equals("SBM007SHK")) {
			return 44;
		}
		if (Build.MODEL.equals("ISW11M")) {
			return 45;
		}
		if (Build.MODEL.equals("ISW12HT")) {
			return 46;
		}
		if (Build.MODEL.equals("DM010SH")) {
			return 47;
		}
		if (Build.MODEL.equals("P-01D")) {
			return 48;
		}
		if (Build.MODEL.equals("T-01D")) {
			return 49;
		}
		if (Build.MODEL.equals("IS13SH")) {
			return 50;
		}
		if (Build.MODEL.equals("SBM101SH")) {
			return 51;
		}
		if (Build.MODEL.equals("SC-03D")) {
			return 52;
		}
		if (Build.MODEL.equals("F-03D")) {
			return 53;
		}
		if (Build.MODEL.equals("ISW11K")) {
			return 54;
		}
		// This literal begins with the literal that returns 1, but equals does not match prefixes,
		// so this model goes past that earlier check and gets 55.
		if (Build.MODEL.equals("Galaxy Nexus")) {
			return 55;
		}
		if (Build.MODEL.equals("SH-01D")) {
			return 56;
		}
		if (Build.MODEL.equals("SO-01D")) {
			return 57;
		}
		if (Build.MODEL.equals("SH-02D")) {
			return 58;
		}
		if (Build.MODEL.equals("N-01D")) {
			return 59;
		}
		if (Build.MODEL.equals("L-01D")) {
			return 60;
		}
		if (Build.MODEL.equals("SBM102SH")) {
			return 61;
		}
		if (Build.MODEL.equals("ISW11F")) {
			return 62;
		}
		if (Build.MODEL.equals("F-05D")) {
			return 63;
		}
		if (Build.MODEL.equals("P-02D")) {
			return 64;
		}
		if (Build.MODEL.equals("IS11N")) {
			return 65;
		}
		if (Build.MODEL.equals("IS12F")) {
			return 66;
		}
		if (Build.MODEL.equals("009Z")) {
			return 67;
		}
		if (Build.MODEL.equals("IS14SH")) {
			return 68;
		}
		if (Build.MODEL.equals("101P")) {
			return 69;
		}
		if (Build.MODEL.equals("SBM103SH")) {
			return 70;
		}
		if (Build.MODEL.equals("101N")) {
			return 71;
		}
		if (Build.MODEL.equals("ISW11SC")) {
			return 72;
		}
		if (Build.MODEL.equals("IS11LG")) {
			return 73;
		}
		if (Build.MODEL.equals("DM011SH")) {
			return 74;
		}
		if (Build.MODEL.equals("L-02D")) {
			return 75;
		}
		if (Build.MODEL.equals("101K")) {
			return 76;
		}
		if (Build.MODEL.equals("INFOBAR C01")) {
			return 77;
		}
		if (Build.MODEL.equals("SH-04D")) {
			return 78;
		}
		if (Build.MODEL.equals("N-04D")) {
			return 79;
		}
		if (Build.MODEL.equals("DM012SH")) {
			return 80;
		}
		if (Build.MODEL.equals("F-08D")) {
			return 81;
		}
		if (Build.MODEL.equals("SO-02D")) {
			return 82;
		}
		if (Build.MODEL.equals("SBM104SH")) {
			return 83;
		}
		if (Build.MODEL.equals("N-05D")) {
			return 84;
		}
		if (Build.MODEL.equals("IS12M")) {
			return 85;
		}
		if (Build.MODEL.equals("101DL")) {
			return 86;
		}
		if (Build.MODEL.equals("IS12S")) {
			return 87;
		}
		if (Build.MODEL.equals("SO-03D")) {
			return 88;
		}
		if (Build.MODEL.equals("P-05D")) {
			return 89;
		}
		if (Build.MODEL.equals("SH-06D")) {
			return 90;
		}
		if (Build.MODEL.equals("102P")) {
			return 91;
		}
		if (Build.MODEL.equals("P-04D")) {
			return 92;
		}
		if (Build.MODEL.equals("SC-05D")) {
			return 93;
		}
		if (Build.MODEL.equals("ISW13HT")) {
			return 94;
		}
		// Literals can hold spaces and capitals; the comparison is case-sensitive, so the same
		// name in lower case returns -1.
		if (Build.MODEL.equals("URBANO PROGRESSO")) {
			return 95;
		}
		if (Build.MODEL.equals("SH-07D")) {
			return 96;
		}
		if (Build.MODEL.equals("F-09D")) {
			return 97;
		}
		if (Build.MODEL.equals("SC-06D")) {
			return 98;
		}
		if (Build.MODEL.equals("ISW16SH")) {
			return 99;
		}
		// Extends the literal that returns 90 by a suffix; the exact match keeps them apart,
		// giving 100 here and 90 for the shorter string.
		if (Build.MODEL.equals("SH-06DNERV")) {
			return 100;
		}
		if (Build.MODEL.equals("L-05D")) {
			return 101;
		}
		if (Build.MODEL.equals("SH-09D")) {
			return 102;
		}
		if (Build.MODEL.equals("IS15SH")) {
			return 103;
		}
		if (Build.MODEL.equals("SBM106SH")) {
			return 104;
		}
		if (Build.MODEL.equals("P-06D")) {
			return 105;
		}
		if (Build.MODEL.equals("N-07D")) {
			return 106;
		}
		// Extends the literal that returns 61 by one trailing digit, so it gets its own index,
		// 107.
		if (Build.MODEL.equals("SBM102SH2")) {
			return 107;
		}
		if (Build.MODEL.equals("SBM107SH")) {
			return 108;
		}
		if (Build.MODEL.equals("F-10D")) {
			return 109;
		}
		if (Build.MODEL.equals("ISW13F")) {
			return 110;
		}
		if (Build.MODEL.equals("IS17SH")) {
			return 111;
		}
		if (Build.MODEL.equals("T-02D")) {
			return 112;
		}
		if (Build.MODEL.equals("101F")) {
			return 113;
		}
		if (Build.MODEL.equals("F-12D")) {
			return 114;
		}
		if (Build.MODEL.equals("L-06D")) {
			return 115;
		}
		if (Build.MODEL.equals("SO-04D")) {
			return 116;
		}
		if (Build.MODEL.equals("P-07D")) {
			return 117;
		}
		if (Build.MODEL.equals("SO-05D")) {
			return 118;
		}
		if (Build.MODEL.equals("F-11D")) {
			return 119;
		}
		if (Build.MODEL.equals("SH-10D")) {
			return 120;
		}
		// Extends the literal that returns 115 by a suffix; this longer string returns 121.
		if (Build.MODEL.equals("L-06DJOJO")) {
			return 121;
		}
		// Extends the literal that returns 108 by one trailing letter, giving 122 here and 108 for
		// the shorter string.
		if (Build.MODEL.equals("SBM107SHB")) {
			return 122;
		}
		if (Build.MODEL.equals("WX04K")) {
			return 123;
		}
		if (Build.MODEL.equals("SH-01E")) {
			return 124;
		}
		if (Build.MODEL.equals("201HW")) {
			return 125;
		}
		if (Build.MODEL.equals("L-01E")) {
			return 126;
		}
		if (Build.MODEL.equals("201M")) {
			return 127;
		}
		if (Build.MODEL.equals("LGL21")) {
			return 128;
		}
		if (Build.MODEL.equals("PTL21")) {
			return 129;
		}
		if (Build.MODEL.equals("SOL21")) {
			return 130;
		}
		if (Build.MODEL.equals("SHL21")) {
			return 131;
		}
		if (Build.MODEL.equals("CAL21")) {
			return 132;
		}
		if (Build.MODEL.equals("FJL21")) {
			return 133;
		}
		if (Build.MODEL.equals("SCL21")) {
			return 134;
		}
		if (Build.MODEL.equals("KYL21")) {
			return 135;
		}
		if (Build.MODEL.equals("SO-01E")) {
			return 136;
		}
		if (Build.MODEL.equals("SC-02E")) {
			return 137;
		}
		if (Build.MODEL.equals("HW-01E")) {
			return 138;
		}
		if (Build.MODEL.equals("F-04E")) {
			return 139;
		}
		if (Build.MODEL.equals("SH-02E")) {
			return 140;
		}
		if (Build.MODEL.equals("N-02E")) {
			return 141;
		}
		if (Build.MODEL.equals("SC-03E")) {
			return 142;
		}
		// Extends the literal that returns 124 by a suffix, so this model returns 143 instead.
		if (Build.MODEL.equals("SH-01EVW")) {
			return 143;
		}
		if (Build.MODEL.equals("HTL21")) {
			return 144;
		}
		if (Build.MODEL.equals("N-03E")) {
			return 145;
		}
		if (Build.MODEL.equals("DM013SH")) {
			return 146;
		}
		if (Build.MODEL.equals("L-02E")) {
			return 147;
		}
		if (Build.MODEL.equals("F-03E")) {
			return 148;
		}
		if (Build.MODEL.equals("SBM200SH")) {
			return 149;
		}
		if (Build.MODEL.equals("PadFone 2")) {
			return 150;
		}
		if (Build.MODEL.equals("SH-04E")) {
			return 151;
		}
		if (Build.MODEL.equals("201K")) {
			return 152;
		}
		if (Build.MODEL.equals("P-02E")) {
			return 153;
		}
		if (Build.MODEL.equals("SO-02E")) {
			return 154;
		}
		if (Build.MODEL.equals("HTX21")) {
			return 155;
		}
		if (Build.MODEL.equals("201F")) {
			return 156;
		}
		if (Build.MODEL.equals("F-02E")) {
			return 157;
		}
		if (Build.MODEL.equals("N-04E")) {
			return 158;
		}
		if (Build.MODEL.equals("DM014SH")) {
			return 159;
		}
		if (Build.MODEL.equals("SBM203SH")) {
			return 160;
		}
		if (Build.MODEL.equals("L-04E")) {
			return 161;
		}
		if (Build.MODEL.equals("N-05E")) {
			return 162;
		}
		if (Build.MODEL.equals("SO-04E")) {
			return 163;
		}
		if (Build.MODEL.equals("HW-03E")) {
			return 164;
		}
		if (Build.MODEL.equals("SC-04E")) {
			return 165;
		}
		if (Build.MODEL.equals("SH-06E")) {
			return 166;
		}
		if (Build.MODEL.equals("SOL22")) {
			return 167;
		}
		if (Build.MODEL.equals("HTL22")) {
			return 168;
		}
		if (Build.MODEL.equals("F-06E")) {
			return 169;
		}
		if (Build.MODEL.equals("P-03E")) {
			return 170;
		}
		if (Build.MODEL.equals("N-06E")) {
			return 171;
		}
		if (Build.MODEL.equals("SH-07E")) {
			return 172;
		}
		if (Build.MODEL.equals("L-05E")) {
			return 173;
		}
		if (Build.MODEL.equals("KYY21")) {
			return 174;
		}
		if (Build.MODEL.equals("SBM205SH")) {
			return 175;
		}
		if (Build.MODEL.equals("SBM206SH")) {
			return 176;
		}
		if (Build.MODEL.equals("202F")) {
			return 177;
		}
		if (Build.MODEL.equals("202K")) {
			return 178;
		}
		if (Build.MODEL.equals("SHL22")) {
			return 179;
		}
		if (Build.MODEL.equals("F-07E")) {
			return 180;
		}
		if (Build.MODEL.equals("DM015K")) {
			return 181;
		}
		if (Build.MODEL.equals("F-09E")) {
			return 182;
		}
		if (Build.MODEL.equals("L-01F")) {
			return 183;
		}
		if (Build.MODEL.equals("SC-01F")) {
			return 184;
		}
		if (Build.MODEL.equals("SCL22")) {
			return 185;
		}
		if (Build.MODEL.equals("SOL23")) {
			return 186;
		}
		if (Build.MODEL.equals("SO-01F")) {
			return 187;
		}
		if (Build.MODEL.equals("F-01F")) {
			return 188;
		}
		if (Build.MODEL.equals("SC-02F")) {
			return 189;
		}
		if (Build.MODEL.equals("SH-01F")) {
			return 190;
		}
		if (Build.MODEL.equals("SHL23")) {
			return 191;
		}
		if (Build.MODEL.equals("FJL22")) {
			return 192;
		}
		if (Build.MODEL.equals("KYL22")) {
			return 193;
		}
		if (Build.MODEL.equals("LGL22")) {
			return 194;
		}
		if (Build.MODEL.equals("SBM302SH")) {
			return 195;
		}
		if (Build.MODEL.equals("301F")) {
			return 196;
		}
		// Extends the literal that returns 190 by a suffix; at 197 this is the highest index
		// returned.
		if (Build.MODEL.equals("SH-01FDQ")) {
			return 197;
		}

		// Reached only when none of the literals above matched Build.MODEL exactly, including case
		// or whitespace variants of listed names; -1 lies outside 0 to 197, so it cannot be
		// mistaken for a listed index.
		return -1;
	}

}

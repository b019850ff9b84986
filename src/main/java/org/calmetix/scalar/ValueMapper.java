/*
 * Maps an event-name string to one of 34 label strings through one chain of exact string
 * comparisons. The labels are built once, at class initialization, by passing fixed strings to
 * UiHelper.decode. lookup only returns references to them, so repeated calls do no decoding. Many
 * event names share a label, and a key that matches no branch yields the empty string.
 */
package org.calmetix.scalar;

abstract class ValueMapper {


    /**
     * The 34 constants, keyA to keyZ and keyUpperA to keyUpperH, are each returned by at least one
     * branch of lookup. Some serve many keys: keyN, keyQ and keyW each serve two dozen or more.
     * They are static final but set by a method call, so they are not compile-time constants. An
     * exception from decode surfaces as an ExceptionInInitializerError on first use of the class.
     */
    static final String keyA = UiHelper.decode("D6mpJpmA");
    static final String keyB = UiHelper.decode("0WD62Um");
    static final String keyC = UiHelper.decode("6Dd6UT");
    static final String keyD = UiHelper.decode("6eDW");
    static final String keyE = UiHelper.decode("6TUDW");
    static final String keyF = UiHelper.decode("68WtIW");
    static final String keyG = UiHelper.decode("NUdtpmA");
    static final String keyH = UiHelper.decode("NpDTIH");
    static final String keyI = UiHelper.decode("NpHpm");
    static final String keyJ = UiHelper.decode("NIm");
    static final String keyK = UiHelper.decode("UNpmIW");
    static final String keyL = UiHelper.decode("USU68mU");
    static final String keyM = UiHelper.decode("USjWUttpId");
    static final String keyN = UiHelper.decode("w8d6mpId");
    static final String keyO = UiHelper.decode("HWDjer8WtIW");
    static final String keyP = UiHelper.decode("eUTj");
    static final String keyQ = UiHelper.decode("TUmmUW");
    static final String keyR = UiHelper.decode("TIHI");
    static final String keyS = UiHelper.decode("TII2");
    static final String keyT = UiHelper.decode("I2");
    static final String keyU = UiHelper.decode("IjUd");
    static final String keyV = UiHelper.decode("IjUWDmIW");
    static final String keyW = UiHelper.decode("IjmpId");
    static final String keyX = UiHelper.decode("jp");
    static final String keyY = UiHelper.decode("WDdHU");
    static final String keyZ = UiHelper.decode("tDJU");
    static final String keyUpperA = UiHelper.decode("t6Wpjm");
    static final String keyUpperB = UiHelper.decode("tUjDWDmIW");
    static final String keyUpperC = UiHelper.decode("teDWU");
    static final String keyUpperD = UiHelper.decode("tjD6U");
    static final String keyUpperE = UiHelper.decode("mUtm");
    static final String keyUpperF = UiHelper.decode("JDWpD0TU");
    static final String keyUpperG = UiHelper.decode("kUd8");
    static final String keyUpperH = UiHelper.decode("58A");

    /**
     * Compares key with each candidate in source order using String.equals and returns on the
     * first match. The cost grows with how far down the chain the match sits, and an unknown key
     * makes all 279 comparisons before reaching the fallback. A null key throws
     * NullPointerException at the first comparison, because equals is called on key itself.
     * Matching is exact and case-sensitive, with no trimming. If two EventNames constants held the
     * same text, only the earlier branch could be reached, so branch order matters only in that
     * case.
     */
    static String lookup(String key) {

        // The chain does not follow EventNames order: h4 sits here beside f, and g and e appear
        // far below. Placement changes only how many comparisons a key costs, not which label it
        // gets.
        if (key.equals(EventNames.f)) return keyA;
        if (key.equals(EventNames.h4)) return keyA;
        if (key.equals(EventNames.h)) return keyQ;
        // i, j and k give keyD; the only other branch that returns keyD is C2, far below.
        if (key.equals(EventNames.i)) return keyD;
        if (key.equals(EventNames.j)) return keyD;
        if (key.equals(EventNames.k)) return keyD;
        if (key.equals(EventNames.l)) return keyE;
        if (key.equals(EventNames.m)) return keyQ;
        // n, o, p and q are the only keys that yield keyG.
        if (key.equals(EventNames.n)) return keyG;
        if (key.equals(EventNames.o)) return keyG;
        if (key.equals(EventNames.p)) return keyG;
        if (key.equals(EventNames.q)) return keyG;
        if (key.equals(EventNames.r)) return keyA;
        if (key.equals(EventNames.s)) return keyC;
        // All 17 constants from t through J yield keyE, as l does above, and no branch below
        // returns keyE.
        if (key.equals(EventNames.t)) return keyE;
        if (key.equals(EventNames.u)) return keyE;
        if (key.equals(EventNames.v)) return keyE;
        if (key.equals(EventNames.w)) return keyE;
        // Worked example: a key equal to EventNames.x fails the 18 checks above this one (f, h4,
        // h, then i through w) and returns keyE at the 19th.
        if (key.equals(EventNames.x)) return keyE;
        if (key.equals(EventNames.y)) return keyE;
        if (key.equals(EventNames.z)) return keyE;
        if (key.equals(EventNames.A)) return keyE;
        if (key.equals(EventNames.B)) return keyE;
        if (key.equals(EventNames.C)) return keyE;
        if (key.equals(EventNames.D)) return keyE;
        if (key.equals(EventNames.E)) return keyE;
        if (key.equals(EventNames.F)) return keyE;
        if (key.equals(EventNames.G)) return keyE;
        if (key.equals(EventNames.H)) return keyE;
        if (key.equals(EventNames.I)) return keyE;
        if (key.equals(EventNames.J)) return keyE;
        if (key.equals(EventNames.K)) return keyQ;
        // L is the only key that yields keyUpperB.
        if (key.equals(EventNames.L)) return keyUpperB;
        // keyM comes from M here and from p0, s0 and v0 below.
        if (key.equals(EventNames.M)) return keyM;
        if (key.equals(EventNames.N)) return keyN;
        if (key.equals(EventNames.O)) return keyN;
        if (key.equals(EventNames.P)) return keyN;
        if (key.equals(EventNames.Q)) return keyO;
        if (key.equals(EventNames.R)) return keyW;
        if (key.equals(EventNames.S)) return keyN;
        if (key.equals(EventNames.T)) return keyN;
        // The ten constants U through d0 all yield keyI, and no other branch returns it.
        if (key.equals(EventNames.U)) return keyI;
        if (key.equals(EventNames.V)) return keyI;
        if (key.equals(EventNames.W)) return keyI;
        if (key.equals(EventNames.X)) return keyI;
        if (key.equals(EventNames.Y)) return keyI;
        if (key.equals(EventNames.Z)) return keyI;
        if (key.equals(EventNames.a0)) return keyI;
        if (key.equals(EventNames.b0)) return keyI;
        if (key.equals(EventNames.c0)) return keyI;
        if (key.equals(EventNames.d0)) return keyI;
        if (key.equals(EventNames.e0)) return keyQ;
        // k4 and l4 sit among the ...0 constants but give keyUpperG. That label also comes from
        // the a3 to l3 run and from t3, O3, i4 and p4.
        if (key.equals(EventNames.k4)) return keyUpperG;
        if (key.equals(EventNames.l4)) return keyUpperG;
        // f0 is the only key that yields keyJ.
        if (key.equals(EventNames.f0)) return keyJ;
        if (key.equals(EventNames.g0)) return keyF;
        if (key.equals(EventNames.h0)) return keyL;
        if (key.equals(EventNames.i0)) return keyQ;
        if (key.equals(EventNames.j0)) return keyL;
        if (key.equals(EventNames.k0)) return keyV;
        if (key.equals(EventNames.l0)) return keyP;
        if (key.equals(EventNames.m0)) return keyV;
        if (key.equals(EventNames.n0)) return keyN;
        // From o0 to w0 the labels alternate: p0, s0 and v0 give keyM, and the rest give keyS. T0
        // further down is the only other source of keyS.
        if (key.equals(EventNames.o0)) return keyS;
        if (key.equals(EventNames.p0)) return keyM;
        if (key.equals(EventNames.q0)) return keyS;
        if (key.equals(EventNames.r0)) return keyS;
        if (key.equals(EventNames.s0)) return keyM;
        if (key.equals(EventNames.t0)) return keyS;
        if (key.equals(EventNames.u0)) return keyS;
        if (key.equals(EventNames.v0)) return keyM;
        if (key.equals(EventNames.w0)) return keyS;
        if (key.equals(EventNames.x0)) return keyQ;
        if (key.equals(EventNames.y0)) return keyO;
        if (key.equals(EventNames.z0)) return keyN;
        if (key.equals(EventNames.A0)) return keyH;
        if (key.equals(EventNames.B0)) return keyH;
        if (key.equals(EventNames.C0)) return keyQ;
        if (key.equals(EventNames.D0)) return keyA;
        if (key.equals(EventNames.E0)) return keyV;
        if (key.equals(EventNames.F0)) return keyV;
        if (key.equals(EventNames.G0)) return keyA;
        if (key.equals(EventNames.H0)) return keyP;
        if (key.equals(EventNames.I0)) return keyQ;
        if (key.equals(EventNames.J0)) return keyN;
        if (key.equals(EventNames.K0)) return keyQ;
        if (key.equals(EventNames.L0)) return keyN;
        if (key.equals(EventNames.M0)) return keyN;
        if (key.equals(EventNames.N0)) return keyQ;
        if (key.equals(EventNames.O0)) return keyQ;
        if (key.equals(EventNames.P0)) return keyN;
        if (key.equals(EventNames.Q0)) return keyF;
        // R0 and S0, together with U1 and V1 below, are the only keys mapped to keyB.
        if (key.equals(EventNames.R0)) return keyB;
        if (key.equals(EventNames.S0)) return keyB;
        if (key.equals(EventNames.T0)) return keyS;
        if (key.equals(EventNames.U0)) return keyF;
        if (key.equals(EventNames.V0)) return keyF;
        if (key.equals(EventNames.W0)) return keyH;
        if (key.equals(EventNames.X0)) return keyQ;
        if (key.equals(EventNames.Y0)) return keyN;
        if (key.equals(EventNames.Z0)) return keyN;
        if (key.equals(EventNames.a1)) return keyN;
        if (key.equals(EventNames.b1)) return keyN;
        if (key.equals(EventNames.c1)) return keyV;
        if (key.equals(EventNames.d1)) return keyP;
        if (key.equals(EventNames.e1)) return keyV;
        if (key.equals(EventNames.f1)) return keyQ;
        if (key.equals(EventNames.g1)) return keyV;
        if (key.equals(EventNames.h1)) return keyN;
        if (key.equals(EventNames.i1)) return keyQ;
        if (key.equals(EventNames.j1)) return keyT;
        if (key.equals(EventNames.k1)) return keyQ;
        if (key.equals(EventNames.l1)) return keyP;
        // m1 is the only key that yields keyU.
        if (key.equals(EventNames.m1)) return keyU;
        // The 18 constants from n1 through E1 all yield keyW, the label with the most branches in
        // the chain.
        if (key.equals(EventNames.n1)) return keyW;
        if (key.equals(EventNames.o1)) return keyW;
        if (key.equals(EventNames.p1)) return keyW;
        if (key.equals(EventNames.q1)) return keyW;
        if (key.equals(EventNames.r1)) return keyW;
        if (key.equals(EventNames.s1)) return keyW;
        if (key.equals(EventNames.t1)) return keyW;
        if (key.equals(EventNames.u1)) return keyW;
        if (key.equals(EventNames.v1)) return keyW;
        if (key.equals(EventNames.w1)) return keyW;
        if (key.equals(EventNames.x1)) return keyW;
        if (key.equals(EventNames.y1)) return keyW;
        if (key.equals(EventNames.z1)) return keyW;
        if (key.equals(EventNames.A1)) return keyW;
        if (key.equals(EventNames.B1)) return keyW;
        if (key.equals(EventNames.C1)) return keyW;
        if (key.equals(EventNames.D1)) return keyW;
        if (key.equals(EventNames.E1)) return keyW;
        if (key.equals(EventNames.G1)) return keyV;
        // H1 is the only key that yields keyX.
        if (key.equals(EventNames.H1)) return keyX;
        if (key.equals(EventNames.I1)) return keyV;
        if (key.equals(EventNames.J1)) return keyQ;
        if (key.equals(EventNames.K1)) return keyV;
        if (key.equals(EventNames.L1)) return keyV;
        if (key.equals(EventNames.M1)) return keyN;
        if (key.equals(EventNames.N1)) return keyH;
        if (key.equals(EventNames.O1)) return keyQ;
        if (key.equals(EventNames.P1)) return keyN;
        // Q1 and R1 give keyY, as do G2, L2, N2 and O2 further down.
        if (key.equals(EventNames.Q1)) return keyY;
        if (key.equals(EventNames.R1)) return keyY;
        // S1 here and D2 below are the only sources of keyUpperA.
        if (key.equals(EventNames.S1)) return keyUpperA;
        if (key.equals(EventNames.T1)) return keyF;
        if (key.equals(EventNames.U1)) return keyB;
        if (key.equals(EventNames.V1)) return keyB;
        if (key.equals(EventNames.W1)) return keyQ;
        if (key.equals(EventNames.X1)) return keyN;
        if (key.equals(EventNames.Y1)) return keyN;
        // Z1, d2 and e2 are the only keys mapped to keyUpperE.
        if (key.equals(EventNames.Z1)) return keyUpperE;
        if (key.equals(EventNames.a2)) return keyN;
        if (key.equals(EventNames.b2)) return keyN;
        if (key.equals(EventNames.c2)) return keyL;
        if (key.equals(EventNames.d2)) return keyUpperE;
        if (key.equals(EventNames.e2)) return keyUpperE;
        // f2 is the only source of keyZ, and h2 just below is the only source of keyR.
        if (key.equals(EventNames.f2)) return keyZ;
        if (key.equals(EventNames.g2)) return keyP;
        if (key.equals(EventNames.h2)) return keyR;
        if (key.equals(EventNames.i2)) return keyO;
        if (key.equals(EventNames.j2)) return keyO;
        if (key.equals(EventNames.k2)) return keyA;
        // l2 is the only key that yields keyK.
        if (key.equals(EventNames.l2)) return keyK;
        if (key.equals(EventNames.m2)) return keyP;
        if (key.equals(EventNames.n2)) return keyH;
        if (key.equals(EventNames.o2)) return keyA;
        // p2 alone yields keyUpperC, and v2 below alone yields keyUpperD.
        if (key.equals(EventNames.p2)) return keyUpperC;
        if (key.equals(EventNames.q2)) return keyN;
        if (key.equals(EventNames.r2)) return keyN;
        if (key.equals(EventNames.s2)) return keyV;
        if (key.equals(EventNames.t2)) return keyQ;
        if (key.equals(EventNames.u2)) return keyN;
        if (key.equals(EventNames.v2)) return keyUpperD;
        if (key.equals(EventNames.w2)) return keyN;
        if (key.equals(EventNames.x2)) return keyN;
        if (key.equals(EventNames.y2)) return keyN;
        if (key.equals(EventNames.z2)) return keyV;
        if (key.equals(EventNames.A2)) return keyQ;
        if (key.equals(EventNames.B2)) return keyQ;
        if (key.equals(EventNames.C2)) return keyD;
        if (key.equals(EventNames.D2)) return keyUpperA;
        if (key.equals(EventNames.E2)) return keyF;
        if (key.equals(EventNames.F2)) return keyP;
        if (key.equals(EventNames.G2)) return keyY;
        if (key.equals(EventNames.H2)) return keyQ;
        if (key.equals(EventNames.I2)) return keyQ;
        if (key.equals(EventNames.J2)) return keyQ;
        // K2 is the only key that yields keyUpperF.
        if (key.equals(EventNames.K2)) return keyUpperF;
        if (key.equals(EventNames.L2)) return keyY;
        if (key.equals(EventNames.M2)) return keyQ;
        if (key.equals(EventNames.N2)) return keyY;
        if (key.equals(EventNames.O2)) return keyY;
        if (key.equals(EventNames.P2)) return keyQ;
        // g and e (a few lines down) are far from f and h, but each still yields keyA. A lookup of
        // either passes nearly 200 failed comparisons first.
        if (key.equals(EventNames.g)) return keyA;
        if (key.equals(EventNames.Q2)) return keyP;
        if (key.equals(EventNames.R2)) return keyW;
        if (key.equals(EventNames.S2)) return keyN;
        if (key.equals(EventNames.T2)) return keyN;
        if (key.equals(EventNames.U2)) return keyN;
        if (key.equals(EventNames.V2)) return keyN;
        if (key.equals(EventNames.W2)) return keyW;
        if (key.equals(EventNames.X2)) return keyW;
        if (key.equals(EventNames.e)) return keyA;
        if (key.equals(EventNames.Y2)) return keyH;
        if (key.equals(EventNames.Z2)) return keyH;
        // These 13 branches, a3 through l3 listed out of letter order with h3 and m3 among them,
        // all give keyUpperG.
        if (key.equals(EventNames.a3)) return keyUpperG;
        if (key.equals(EventNames.b3)) return keyUpperG;
        if (key.equals(EventNames.h3)) return keyUpperG;
        if (key.equals(EventNames.c3)) return keyUpperG;
        if (key.equals(EventNames.m3)) return keyUpperG;
        if (key.equals(EventNames.d3)) return keyUpperG;
        if (key.equals(EventNames.e3)) return keyUpperG;
        if (key.equals(EventNames.f3)) return keyUpperG;
        if (key.equals(EventNames.g3)) return keyUpperG;
        if (key.equals(EventNames.i3)) return keyUpperG;
        if (key.equals(EventNames.j3)) return keyUpperG;
        if (key.equals(EventNames.k3)) return keyUpperG;
        if (key.equals(EventNames.l3)) return keyUpperG;
        if (key.equals(EventNames.n3)) return keyP;
        // From here to the end, keyC and keyT recur often. They are the labels for most of the
        // remaining ...3 and ...4 constants that are not in the keyUpperG, keyH or keyUpperH
        // groups.
        if (key.equals(EventNames.o3)) return keyC;
        if (key.equals(EventNames.p3)) return keyT;
        if (key.equals(EventNames.q3)) return keyT;
        if (key.equals(EventNames.r3)) return keyC;
        if (key.equals(EventNames.s3)) return keyA;
        if (key.equals(EventNames.t3)) return keyUpperG;
        if (key.equals(EventNames.u3)) return keyT;
        if (key.equals(EventNames.v3)) return keyT;
        if (key.equals(EventNames.w3)) return keyC;
        if (key.equals(EventNames.x3)) return keyC;
        if (key.equals(EventNames.y3)) return keyW;
        if (key.equals(EventNames.z3)) return keyW;
        if (key.equals(EventNames.A3)) return keyW;
        // These three keys are matched as literal strings, not as EventNames constants. Matching
        // is exact, so a spelling with different case gets keyW only if some other branch's
        // constant happens to equal it.
        if (key.equals("ConsentRequired")) return keyW;
        if (key.equals("ConsentNotRequired")) return keyW;
        if (key.equals("ConsentObtained")) return keyW;
        if (key.equals(EventNames.B3)) return keyW;
        // C3, D3 and E3 give keyH, which also comes from A0, B0, W0, N1, n2, Y2, Z2, L3, b4, j4,
        // n4 and o4.
        if (key.equals(EventNames.C3)) return keyH;
        if (key.equals(EventNames.D3)) return keyH;
        if (key.equals(EventNames.E3)) return keyH;
        if (key.equals(EventNames.F3)) return keyT;
        if (key.equals(EventNames.G3)) return keyC;
        if (key.equals(EventNames.H3)) return keyT;
        if (key.equals(EventNames.I3)) return keyC;
        if (key.equals(EventNames.J3)) return keyT;
        if (key.equals(EventNames.K3)) return keyC;
        if (key.equals(EventNames.L3)) return keyH;
        if (key.equals(EventNames.M3)) return keyT;
        if (key.equals(EventNames.N3)) return keyA;
        if (key.equals(EventNames.O3)) return keyUpperG;
        // The 12 consecutive constants P3 through a4 are the only keys mapped to keyUpperH.
        if (key.equals(EventNames.P3)) return keyUpperH;
        if (key.equals(EventNames.Q3)) return keyUpperH;
        if (key.equals(EventNames.R3)) return keyUpperH;
        if (key.equals(EventNames.S3)) return keyUpperH;
        if (key.equals(EventNames.T3)) return keyUpperH;
        if (key.equals(EventNames.U3)) return keyUpperH;
        if (key.equals(EventNames.V3)) return keyUpperH;
        if (key.equals(EventNames.W3)) return keyUpperH;
        if (key.equals(EventNames.X3)) return keyUpperH;
        if (key.equals(EventNames.Y3)) return keyUpperH;
        if (key.equals(EventNames.Z3)) return keyUpperH;
        if (key.equals(EventNames.a4)) return keyUpperH;
        if (key.equals(EventNames.b4)) return keyH;
        if (key.equals(EventNames.c4)) return keyT;
        if (key.equals(EventNames.d4)) return keyC;
        if (key.equals(EventNames.e4)) return keyC;
        if (key.equals(EventNames.f4)) return keyA;
        if (key.equals(EventNames.g4)) return keyT;
        if (key.equals(EventNames.i4)) return keyUpperG;
        if (key.equals(EventNames.j4)) return keyH;
        if (key.equals(EventNames.n4)) return keyH;
        if (key.equals(EventNames.o4)) return keyH;
        if (key.equals(EventNames.p4)) return keyUpperG;
        if (key.equals(EventNames.q4)) return keyW;
        if (key.equals(EventNames.r4)) return keyT;
        if (key.equals(EventNames.s4)) return keyC;
        if (key.equals(EventNames.t4)) return keyT;
        if (key.equals(EventNames.u4)) return keyC;
        // z4 is the last branch. Any key that gets past it has failed all 279 comparisons.
        if (key.equals(EventNames.z4)) return keyC;
        // Fallback for any key that no branch matched; this line returns "" rather than null.
        return "";
    }



}

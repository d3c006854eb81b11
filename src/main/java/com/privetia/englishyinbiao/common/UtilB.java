/*
 * Public integer fields and small methods computing from them: the numbered a-methods read and
 * sometimes reassign fields, and the longer-named methods add or subtract their results. No method
 * here assigns VALUE31, VALUE34, VALUE32, VALUE19, VALUE23 or VALUE41, so most results are fixed.
 * Only a2's return depends on call order.
 */
package com.privetia.englishyinbiao.common;

public class UtilB {

    public int VALUE23 = 35;
    public int VALUE24 = 62;
    public int VALUE14 = -97;
    public int VALUE19 = 6;
    public int VALUE57 = 16;
    public int VALUE6 = 26;
    public int VALUE21 = 6;
    public int VALUE22 = 22;
    public int VALUE7 = 6;
    public int VALUE12 = 2;
    public int VALUE34 = 6;
    public int VALUE29 = 96;
    public int VALUE30 = 6;
    public int VALUE5 = 6;
    public int VALUE31 = 16;
    public int VALUE32 = 12;
    public int VALUE16 = 6;
    public int VALUE41 = 6;
    public int VALUE1 = 1;

    /**
     * With the defaults, sets VALUE1 to 16 - 6 - 1 = 9 and returns 9 - 12 = -3.
     */
    public int a1() {
        VALUE1 = VALUE31 - VALUE34 - 1;
        return VALUE1 - VALUE32;
    }


    /**
     * Sets VALUE7 to 6 - 12 - 1 = -7 and returns VALUE1, which is 1 before any a1 call and 9
     * after.
     */
    public int a2() {
        VALUE7 = VALUE34 - VALUE32 - 1;
        return VALUE1;
    }


    public int a3() {
        VALUE6 = VALUE31 - VALUE7;
        return VALUE32;
    }


    public int a4() {
        VALUE16 = VALUE31 - VALUE5;
        return VALUE16;
    }


    public int a5() {
        return VALUE41;
    }


    public int a6() {
        VALUE30 = VALUE31 - VALUE7;
        return VALUE23;
    }


    public int a7() {
        VALUE24 = 2;
        return VALUE23 + 8;
    }


    /**
     * Each call adds 16 to VALUE6, which grows with repeated calls until a3 resets it; the return
     * is 6 - 6 = 0.
     */
    public int a8() {
        VALUE6 = VALUE31 + VALUE6;
        return VALUE19 - VALUE34;
    }


    public int a9() {
        VALUE16 = VALUE31;
        return VALUE16;
    }



    public int aaaaccaacaaa() {
        return a3() - a8();
    }

    public int aacaaaaacaaa() {
        return a8() - a3() - a4();
    }

    public int aacaacccaaaaaa() {
        return a7() + a6();
    }

    public int acaaaaaacaaa() {
        return a5() - a8();
    }

    public int aaaaccaccaaa() {
        return a3() - a8();
    }

    public int aaaaaaaacaaa() {
        return a3() + a2();
    }

    public int aacaaaaaccaa() {
        return a9();
    }

    public int aaaaaaaaccaa() {
        return a1();
    }

    public int aaaacaaacaaa() {
        return a7();
    }

    public int aaaacccacaaa() {
        return a3() - a1() - a8();
    }

    public int cacaccaacaaa() {
        return a3() - a1() - a8();
    }

    /**
     * Order matters here: a1 runs first and sets VALUE1 to 9, so this yields -3 - 35 - 9 = -47.
     */
    public int aaaaaccaacaca() {
        return a1() - a6() - a2();
    }

    public int cacaccaaacaaa() {
        return a1() - a8();
    }

    public int cacaccabcaaa() {
        return a4();
    }

    public int cacaccdacaaa() {
        return a3() - a8();
    }

    // A plain method with the class's name, not a constructor.
    public void UtilB() {}

}

/*
 * Immutable options holder filled by the nested builder a: each setter stores one value and
 * returns the builder for chaining, and a() copies all three values into a new b. Values that are
 * never set stay at 0 and false.
 */
package com.google.android.gms.ads.b;

public final class b {
    private final int b_3;
    private final boolean c;
    private final boolean a_4;

    public static final class a {
        private int b = 0;
        private boolean a = false;
        private boolean c = false;

        public b a() {
            return new b(this);
        }

        public a a(int orientation) {
            this.b = orientation;
            return this;
        }

        /**
         * Sets field c, which the outer class reads back through c(), not through b().
         */
        public a b(boolean shouldRequestMultipleImages) {
            this.c = shouldRequestMultipleImages;
            return this;
        }

        public a a(boolean shouldReturnUrls) {
            this.a = shouldReturnUrls;
            return this;
        }
    }

    private b(a builder) {
        this.a_4 = builder.a;
        this.b_3 = builder.b;
        this.c = builder.c;
    }

    public final int b() {
        return this.b_3;
    }

    public final boolean c() {
        return this.c;
    }

    public final boolean a() {
        return this.a_4;
    }
}

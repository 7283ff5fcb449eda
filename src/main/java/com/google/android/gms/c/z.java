/*
 * Holds a tree of nested records and converts it to and from the protocol buffer wire format. z
 * keeps a list of a_2 entries; each a_2 pairs a string with an optional a_3; each a_3 pairs a
 * small int with an optional a_4; a_4 carries scalar, byte, string and repeated fields that can
 * again hold a_2 and a_3 values. Every type follows one cycle: a reset method sets defaults, a(aa)
 * reads tags until tag 0 or until the inherited a(input_0, tag) returns false, a(ab) writes set
 * fields by number, and c() predicts the written size. Because of that, a(ab) and c() must always
 * change together.
 */
package com.google.android.gms.c;

import java.util.Arrays;

/**
 * Top-level record whose only own field is the list a of a_2 entries, written as repeated field 1.
 */
public final class z extends ac<z> {
    /**
     * Starts as the shared empty array from z.a_2.a(), not null. Parsing replaces it with a larger
     * copy rather than writing into it.
     */
    public z.a_2[] a;

    /**
     * Runs the reset, so a new z holds an empty entry list before any parse.
     */
    public z() {
        this.a();
    }

    /**
     * Hands a fresh z and the bytes to ai.a and returns its result. The parse itself reaches this
     * class through b(aa).
     */
    public static z a(byte[] data_0) {
        return ai.a(new z(), data_0);
    }

    /**
     * Restores defaults and returns this so calls can be chained; the inherited o and B are
     * cleared here too.
     */
    public z a() {
        this.a = z.a_2.a();
        this.o = null;
        this.B = -1;
        return this;
    }

    /**
     * Merges input into this object: tag 0 ends the message, tag 10 (field 1, wire type 2) adds
     * entries, and any other tag goes to the inherited a(input_0, tag), whose false result also
     * ends the parse. Existing entries are kept, so two parses into one object append.
     */
    public z a(aa input_0) {
        while(true) {
            int tag = input_0.a();
            switch(tag) {
            case 0:
                return this;
            case 10:
                // al.b's result is used as the count of new entries in this run, and the existing
                // length i is added to it. Example: 2 entries already held and a count of 3 give
                // an array of 5, with slots 0-1 copied and slots 2-4 parsed.
                int arrayLength = al.b(input_0, 10);
                int i;
                // The field is public and can be set to null from outside, so null is treated as
                // an empty list.
                if(this.a == null) {
                    i = 0;
                }
                else {
                    i = this.a.length;
                }

                z.a_2[] newEntries = new z.a_2[i + arrayLength];
                if(i != 0) {
                    System.arraycopy(this.a, 0, newEntries, 0, i);
                }

                // Each entry but the last is followed by input_0.a() with its result dropped,
                // taking the repeated tag before the next entry is read.
                while(i < newEntries.length - 1) {
                    newEntries[i] = new z.a_2();
                    input_0.a(newEntries[i]);
                    input_0.a();
                    ++i;
                }

                // The last entry skips that extra call, leaving the following tag for input_0.a()
                // at the top of the outer loop.
                newEntries[i] = new z.a_2();
                input_0.a(newEntries[i]);
                // The field is replaced only after every entry is read, so an exception in the
                // middle leaves the old array in place.
                this.a = newEntries;
                break;
            default:
                if(!this.a(input_0, tag)) {
                    return this;
                }
                break;
            }
        }
    }

    @Override
    public void a(ab output_0) throws ab.a_2 {
        if(this.a != null && this.a.length > 0) {
            for(int i = 0; i < this.a.length; ++i) {
                z.a_2 entry = this.a[i];
                if(entry != null) {
                    output_0.a(1, entry);
                }
            }
        }

        super.a(output_0);
    }

    @Override
    public ai b(aa input_0) {
        return this.a(input_0);
    }

    @Override
    protected int c() {
        int i = super.c();
        if(this.a != null && this.a.length > 0) {
            for(int j = 0; j < this.a.length; ++j) {
                z.a_2 entry = this.a[j];
                if(entry != null) {
                    i += ab.c(1, entry);
                }
            }
        }

        return i;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if(obj == this) {
            isEqual = true;
        }
        else {
            if(!(obj instanceof z)) {
                return isEqual;
            }

            z other = (z)obj;
            if(!ag.a(this.a, other.a)) {
                return isEqual;
            }

            if(this.o != null && !this.o.b()) {
                isEqual = this.o.equals(other.o);
            }
            else if(other.o == null || other.o.b()) {
                isEqual = true;
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int i = ((this.getClass().getName().hashCode() + 527) * 31 + ag.a(
            this.a)) * 31;
        int j;
        if(this.o == null || this.o.b()) {
            j = 0;
        }
        else {
            j = this.o.hashCode();
        }

        return i + j;
    }

    /**
     * Entry holding a string a (field 1) and an optional a_3 b (field 2).
     */
    public static final class a_2 extends ac<z.a_2> {
        /**
         * Shared zero-length array handed out by a() as the default for a_2 arrays.
         */
        private static volatile z.a_2[] c;
        public String a;
        public z.a_2.a_3 b;

        public a_2() {
            this.b();
        }

        /**
         * Double-checked lazy creation: the volatile field is read without a lock, then again
         * while holding ag.a. Only one array is ever stored, and every caller gets that same
         * instance.
         */
        public static z.a_2[] a() {
            if(z.a_2.c == null) {
                synchronized(ag.a) {
                    if(z.a_2.c == null) {
                        z.a_2.c = new z.a_2[0];
                    }
                }
            }

            return z.a_2.c;
        }

        /**
         * Tag 10 (field 1, wire type 2) replaces a. Tag 18 (field 2, wire type 2) parses into b,
         * creating it only when null, so a second field 2 merges into the existing a_3 instead of
         * replacing it.
         */
        public z.a_2 a(aa input_0) {
            while(true) {
                int tag = input_0.a();
                switch(tag) {
                case 0:
                    return this;
                case 10:
                    this.a = input_0.i();
                    break;
                case 18:
                    if(this.b == null) {
                        this.b = new z.a_2.a_3();
                    }

                    input_0.a(this.b);
                    break;
                default:
                    if(!this.a(input_0, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }

        @Override
        public void a(ab output_0) throws ab.a_2 {
            // Field 1 is written even when a holds the empty default, unlike a_4, which skips
            // defaults; c() always counts it as well.
            output_0.a(1, this.a);
            if(this.b != null) {
                output_0.a(2, this.b);
            }

            super.a(output_0);
        }

        @Override
        public ai b(aa input_0) {
            return this.a(input_0);
        }

        /**
         * Resets to an empty a and no b; the constructor calls this before any parse.
         */
        public z.a_2 b() {
            this.a = "";
            this.b = null;
            this.o = null;
            this.B = -1;
            return this;
        }

        @Override
        protected int c() {
            // Counts field 1 on every call and field 2 only when b is set, matching a(ab).
            int result = super.c();
            result += ab.b(1, this.a);
            if(this.b != null) {
                result += ab.c(2, this.b);
            }

            return result;
        }

        @Override
        public boolean equals(Object other_0) {
            boolean isEqual = false;
            if(other_0 == this) {
                isEqual = true;
            }
            else {
                if(!(other_0 instanceof z.a_2)) {
                    return isEqual;
                }

                z.a_2 other = (z.a_2)other_0;
                if(this.a == null) {
                    if(other.a != null) {
                        return isEqual;
                    }
                }
                else if(!this.a.equals(other.a)) {
                    return isEqual;
                }

                if(this.b == null) {
                    if(other.b != null) {
                        return isEqual;
                    }
                }
                else if(!this.b.equals(other.b)) {
                    return isEqual;
                }

                if(this.o != null && !this.o.b()) {
                    isEqual = this.o.equals(other.o);
                }
                else if(other.o == null || other.o.b()) {
                    isEqual = true;
                }
            }

            return isEqual;
        }

        @Override
        public int hashCode() {
            // Folds a, b and o in that order with multiplier 31, each null counting as 0, so
            // objects that equals accepts get equal hashes.
            int result = (this.getClass().getName().hashCode() + 527) * 31;
            int result_0;
            if(this.a == null) {
                result_0 = 0;
            }
            else {
                result_0 = this.a.hashCode();
            }

            result = (result + result_0) * 31;
            if(this.b == null) {
                result_0 = 0;
            }
            else {
                result_0 = this.b.hashCode();
            }

            result = (result + result_0) * 31;
            if(this.o == null || this.o.b()) {
                result_0 = 0;
            }
            else {
                result_0 = this.o.hashCode();
            }

            return result + result_0;
        }

        /**
         * Pairs an int a, accepted on parse only from 1 to 15 (field 1), with an optional a_4 b
         * (field 2).
         */
        public static final class a_3 extends ac<z.a_2.a_3> {
            private static volatile z.a_2.a_3[] c;
            public z.a_2.a_3.a_4 b;
            public int a;

            public a_3() {
                this.b();
            }

            /**
             * Same lazy shared empty array as z.a_2.a(), guarded by the same ag.a lock; a_4 uses
             * it as the default for its j field.
             */
            public static z.a_2.a_3[] a() {
                if(z.a_2.a_3.c == null) {
                    synchronized(ag.a) {
                        if(z.a_2.a_3.c == null) {
                            z.a_2.a_3.c = new z.a_2.a_3[0];
                        }
                    }
                }

                return z.a_2.a_3.c;
            }

            /**
             * Tag 8 is field 1 as a varint. Tag 18 parses into b, creating it only when null.
             */
            public z.a_2.a_3 a(aa input_0) {
                while(true) {
                    int tag = input_0.a();
                    switch(tag) {
                    case 0:
                        return this;
                    case 8:
                        int value = input_0.g();
                        // only values 1 to 15 are accepted, others are skipped
                        switch(value) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            // A value out of range reaches the default branch without a store, so
                            // a keeps whatever it held. Example: on a fresh object, reading 0 or
                            // 16 leaves a at the 1 set by b().
                            this.a = value;
                        default:
                            break;
                        }
                        break;
                    case 18:
                        if(this.b == null) {
                            this.b = new z.a_2.a_3.a_4();
                        }

                        input_0.a(this.b);
                        break;
                    default:
                        if(!this.a(input_0, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }

            @Override
            public void a(ab output_0) throws ab.a_2 {
                // Field 1 is written on every call, including the default 1.
                output_0.a(1, this.a);
                if(this.b != null) {
                    output_0.a(2, this.b);
                }

                super.a(output_0);
            }

            @Override
            public ai b(aa input_0) {
                return this.a(input_0);
            }

            /**
             * The default 1 is the lowest value the parser accepts.
             */
            public z.a_2.a_3 b() {
                this.a = 1;
                this.b = null;
                this.o = null;
                this.B = -1;
                return this;
            }

            @Override
            protected int c() {
                int result = super.c();
                result += ab.c(1, this.a);
                if(this.b != null) {
                    result += ab.c(2, this.b);
                }

                return result;
            }

            @Override
            public boolean equals(Object other_0) {
                boolean isEqual = false;
                if(other_0 == this) {
                    isEqual = true;
                }
                else {
                    if(!(other_0 instanceof z.a_2.a_3)) {
                        return isEqual;
                    }

                    z.a_2.a_3 other = (z.a_2.a_3)other_0;
                    if(this.a != other.a) {
                        return isEqual;
                    }

                    if(this.b == null) {
                        if(other.b != null) {
                            return isEqual;
                        }
                    }
                    else if(!this.b.equals(other.b)) {
                        return isEqual;
                    }

                    if(this.o != null && !this.o.b()) {
                        isEqual = this.o.equals(other.o);
                    }
                    else if(other.o == null || other.o.b()) {
                        isEqual = true;
                    }
                }

                return isEqual;
            }

            @Override
            public int hashCode() {
                // The int a enters the hash directly, right after the class-name term.
                int result = ((this.getClass().getName().hashCode() + 527) * 31 + this.a) * 31;
                int result_0;
                if(this.b == null) {
                    result_0 = 0;
                }
                else {
                    result_0 = this.b.hashCode();
                }

                result = (result + result_0) * 31;
                if(this.o == null || this.o.b()) {
                    result_0 = 0;
                }
                else {
                    result_0 = this.o.hashCode();
                }

                return result + result_0;
            }

            /**
             * Leaf record with fourteen fields: scalars at numbers 1-8 and 13, and repeated
             * messages, strings, longs and floats at 9-12 and 14.
             */
            public static final class a_4 extends ac<z.a_2.a_3.a_4> {
                public boolean h;
                public byte[] a;
                public double c;
                public z.a_2[] i;
                public long n;
                public float d;
                public float[] m;
                public int f;
                public long[] l;
                public long e;
                public String[] k;
                public String b;
                public z.a_2.a_3[] j;
                public int g;

                public a_4() {
                    this.a();
                }

                /**
                 * Array fields get shared zero-length arrays from al and from the nested types, so
                 * after a reset they are non-null and empty.
                 */
                public z.a_2.a_3.a_4 a() {
                    this.a = al.h;
                    this.b = "";
                    this.c = 0.0;
                    this.d = 0.0f;
                    this.e = 0;
                    this.f = 0;
                    this.g = 0;
                    this.h = false;
                    this.i = z.a_2.a();
                    this.j = z.a_2.a_3.a();
                    this.k = al.f;
                    this.l = al.b;
                    this.m = al.c;
                    this.n = 0;
                    this.o = null;
                    this.B = -1;
                    return this;
                }

                /**
                 * Each tag combines a field number with a wire type: 25 is field 3 as 64-bit, 37
                 * is field 4 as 32-bit, 40-64 and 104 are varint fields 5-8 and 13, and 10, 18,
                 * 74, 82, 90, 98 and 114 are length-delimited. Fields l and m accept both one
                 * value per tag and a packed run, and every repeated form appends to the existing
                 * array.
                 */
                public z.a_2.a_3.a_4 a(aa input_0) {
                    while(true) {
                        int tag = input_0.a();
                        switch(tag) {
                        case 0:
                            return this;
                        case 10:
                            this.a = input_0.j();
                            break;
                        case 18:
                            this.b = input_0.i();
                            break;
                        case 25:
                            this.c = input_0.c();
                            break;
                        case 37:
                            this.d = input_0.d();
                            break;
                        case 40:
                            this.e = input_0.f();
                            break;
                        case 48:
                            this.f = input_0.g();
                            break;
                        case 56:
                            this.g = input_0.k();
                            break;
                        case 64:
                            this.h = input_0.h();
                            break;
                        case 74:
                            // Same append pattern as z's field 1, here for the a_2 entries of
                            // field 9.
                            int arrayLength = al.b(input_0, 74);
                            int i;
                            if(this.i == null) {
                                i = 0;
                            }
                            else {
                                i = this.i.length;
                            }

                            z.a_2[] newEntries = new z.a_2[i + arrayLength];
                            if(i != 0) {
                                System.arraycopy(this.i, 0, newEntries, 0, i);
                            }

                            while(i < newEntries.length - 1) {
                                newEntries[i] = new z.a_2();
                                input_0.a(newEntries[i]);
                                input_0.a();
                                ++i;
                            }

                            newEntries[i] = new z.a_2();
                            input_0.a(newEntries[i]);
                            this.i = newEntries;
                            break;
                        case 82:
                            // Same append pattern for the a_3 items of field 10.
                            int arrayLength_0 = al.b(input_0, 82);
                            int itemCount;
                            if(this.j == null) {
                                itemCount = 0;
                            }
                            else {
                                itemCount = this.j.length;
                            }

                            z.a_2.a_3[] newItems = new z.a_2.a_3[itemCount + arrayLength_0];
                            if(itemCount != 0) {
                                System.arraycopy(this.j, 0, newItems, 0, itemCount);
                            }

                            while(itemCount < newItems.length - 1) {
                                newItems[itemCount] = new z.a_2.a_3();
                                input_0.a(newItems[itemCount]);
                                input_0.a();
                                ++itemCount;
                            }

                            newItems[itemCount] = new z.a_2.a_3();
                            input_0.a(newItems[itemCount]);
                            this.j = newItems;
                            break;
                        case 90:
                            // Strings of field 11 are read directly with no nested parse; the
                            // tag-taking call between elements works as it does for messages.
                            int arrayLength_1 = al.b(input_0, 90);
                            int i_0;
                            if(this.k == null) {
                                i_0 = 0;
                            }
                            else {
                                i_0 = this.k.length;
                            }

                            String[] newStrings = new String[i_0 + arrayLength_1];
                            if(i_0 != 0) {
                                System.arraycopy(this.k, 0, newStrings, 0, i_0);
                            }

                            while(i_0 < newStrings.length - 1) {
                                newStrings[i_0] = input_0.i();
                                input_0.a();
                                ++i_0;
                            }

                            newStrings[i_0] = input_0.i();
                            this.k = newStrings;
                            break;
                        case 96:
                            // Tag 96 is field 12 with one varint per tag. It appends to l, which
                            // the packed tag 98 also fills.
                            int arrayLength_2 = al.b(input_0, 96);
                            int i_1;
                            if(this.l == null) {
                                i_1 = 0;
                            }
                            else {
                                i_1 = this.l.length;
                            }

                            long[] newLongs = new long[i_1 + arrayLength_2];
                            if(i_1 != 0) {
                                System.arraycopy(this.l, 0, newLongs, 0, i_1);
                            }

                            while(i_1 < newLongs.length - 1) {
                                newLongs[i_1] = input_0.f();
                                input_0.a();
                                ++i_1;
                            }

                            newLongs[i_1] = input_0.f();
                            this.l = newLongs;
                            break;
                        case 98:
                            // packed form: count the values first, then rewind and read them
                            int length_0 = input_0.l();
                            // limit_0 keeps what input_0.d returns and is passed back to input_0.e
                            // only after every value is read.
                            int limit_0 = input_0.d(length_0);
                            int arrayLength_3 = 0;
                            int pos_0 = input_0.r();

                            // Counting pass: values are read and discarded while input_0.p() is
                            // positive. pos_0 from input_0.r() lets the next step return to the
                            // first value.
                            while(input_0.p() > 0) {
                                input_0.f();
                                ++arrayLength_3;
                            }

                            input_0.f(pos_0);
                            int i_2;
                            if(this.l == null) {
                                i_2 = 0;
                            }
                            else {
                                i_2 = this.l.length;
                            }

                            long[] newLongs_0 = new long[i_2 + arrayLength_3];
                            if(i_2 != 0) {
                                System.arraycopy(this.l, 0, newLongs_0, 0, i_2);
                            }

                            // The second pass reads exactly the counted number of values, with no
                            // tag calls between them. Example: l holding 2 values plus a run of 3
                            // gives a length-5 array.
                            while(i_2 < newLongs_0.length) {
                                newLongs_0[i_2] = input_0.f();
                                ++i_2;
                            }

                            this.l = newLongs_0;
                            input_0.e(limit_0);
                            break;
                        case 104:
                            this.n = input_0.f();
                            break;
                        case 114:
                            // packed form: each float takes four bytes
                            int length_1 = input_0.l();
                            int limit_1 = input_0.d(length_1);
                            // Each float is four bytes, so a length of 12 gives 3 floats, appended
                            // after any already in m.
                            int arrayLength_4 = length_1 / 4;
                            int i_3;
                            if(this.m == null) {
                                i_3 = 0;
                            }
                            else {
                                i_3 = this.m.length;
                            }

                            float[] newFloats = new float[i_3 + arrayLength_4];
                            if(i_3 != 0) {
                                System.arraycopy(this.m, 0, newFloats, 0, i_3);
                            }

                            while(i_3 < newFloats.length) {
                                newFloats[i_3] = input_0.d();
                                ++i_3;
                            }

                            this.m = newFloats;
                            input_0.e(limit_1);
                            break;
                        case 117:
                            // Tag 117 is field 14 with one 32-bit value per tag, appending to the
                            // same m as the packed form.
                            int arrayLength_5 = al.b(input_0, 117);
                            int i_4;
                            if(this.m == null) {
                                i_4 = 0;
                            }
                            else {
                                i_4 = this.m.length;
                            }

                            float[] newFloats_0 = new float[i_4 + arrayLength_5];
                            if(i_4 != 0) {
                                System.arraycopy(this.m, 0, newFloats_0, 0, i_4);
                            }

                            while(i_4 < newFloats_0.length - 1) {
                                newFloats_0[i_4] = input_0.d();
                                input_0.a();
                                ++i_4;
                            }

                            newFloats_0[i_4] = input_0.d();
                            this.m = newFloats_0;
                            break;
                        default:
                            if(!this.a(input_0, tag)) {
                                return this;
                            }
                            break;
                        }
                    }
                }

                @Override
                public void a(ab output_0) throws ab.a_2 {
                    if(!Arrays.equals(this.a, al.h)) {
                        output_0.a(1, this.a);
                    }

                    // Requires b to be non-null, since equals is called on it.
                    if(!this.b.equals("")) {
                        output_0.a(2, this.b);
                    }

                    if(Double.doubleToLongBits(this.c) != Double.doubleToLongBits(0.0)) {
                        output_0.a(3, this.c);
                    }

                    if(Float.floatToIntBits(this.d) != Float.floatToIntBits(0.0f)) {
                        output_0.a(4, this.d);
                    }

                    if(this.e != 0) {
                        output_0.b(5, this.e);
                    }

                    if(this.f != 0) {
                        output_0.a(6, this.f);
                    }

                    if(this.g != 0) {
                        output_0.b(7, this.g);
                    }

                    if(this.h) {
                        output_0.a(8, this.h);
                    }

                    // Null slots in the message and string arrays are skipped, and c() skips the
                    // same slots.
                    if(this.i != null && this.i.length > 0) {
                        for(int i = 0; i < this.i.length; ++i) {
                            z.a_2 element = this.i[i];
                            if(element != null) {
                                output_0.a(9, element);
                            }
                        }
                    }

                    if(this.j != null && this.j.length > 0) {
                        for(int i_0 = 0; i_0 < this.j.length; ++i_0) {
                            z.a_2.a_3 element_0 = this.j[i_0];
                            if(element_0 != null) {
                                output_0.a(10, element_0);
                            }
                        }
                    }

                    if(this.k != null && this.k.length > 0) {
                        for(int i_1 = 0; i_1 < this.k.length; ++i_1) {
                            String element_1 = this.k[i_1];
                            if(element_1 != null) {
                                output_0.a(11, element_1);
                            }
                        }
                    }

                    // Longs and floats are written one value per field tag with no null check,
                    // since primitive arrays hold no null slots.
                    if(this.l != null && this.l.length > 0) {
                        for(int i_2 = 0; i_2 < this.l.length; ++i_2) {
                            output_0.b(12, this.l[i_2]);
                        }
                    }

                    if(this.n != 0) {
                        output_0.b(13, this.n);
                    }

                    if(this.m != null && this.m.length > 0) {
                        for(int i_3 = 0; i_3 < this.m.length; ++i_3) {
                            output_0.a(14, this.m[i_3]);
                        }
                    }

                    super.a(output_0);
                }

                @Override
                public ai b(aa input_0) {
                    return this.a(input_0);
                }

                @Override
                protected int c() {
                    int result = super.c();
                    // Each term mirrors one test in a(ab), so the size matches what is written.
                    if(!Arrays.equals(this.a, al.h)) {
                        result += ab.b(1, this.a);
                    }

                    if(!this.b.equals("")) {
                        result += ab.b(2, this.b);
                    }

                    if(Double.doubleToLongBits(this.c) != Double.doubleToLongBits(0.0)) {
                        result += ab.b(3, this.c);
                    }

                    if(Float.floatToIntBits(this.d) != Float.floatToIntBits(0.0f)) {
                        result += ab.b(4, this.d);
                    }

                    if(this.e != 0) {
                        result += ab.c(5, this.e);
                    }

                    if(this.f != 0) {
                        result += ab.c(6, this.f);
                    }

                    if(this.g != 0) {
                        result += ab.d(7, this.g);
                    }

                    if(this.h) {
                        result += ab.b(8, this.h);
                    }

                    if(this.i != null && this.i.length > 0) {
                        for(int i = 0; i < this.i.length; ++i) {
                            z.a_2 element = this.i[i];
                            if(element != null) {
                                result += ab.c(9, element);
                            }
                        }
                    }

                    if(this.j != null && this.j.length > 0) {
                        for(int i_0 = 0; i_0 < this.j.length; ++i_0) {
                            z.a_2.a_3 element_0 = this.j[i_0];
                            if(element_0 != null) {
                                result += ab.c(10, element_0);
                            }
                        }
                    }

                    // For strings the size is ab.b of each non-null string plus one byte per
                    // string for its tag. Field 11's tag, 90, fits in one varint byte.
                    if(this.k != null && this.k.length > 0) {
                        int dataSize = 0;
                        int dataCount = 0;

                        for(int i_1 = 0; i_1 < this.k.length; ++i_1) {
                            String element_1 = this.k[i_1];
                            if(element_1 != null) {
                                ++dataCount;
                                dataSize += ab.b(element_1);
                            }
                        }

                        result += dataSize;
                        result += dataCount * 1;
                    }

                    // Longs add ab.d of each value plus one tag byte each, and zero values are
                    // counted too, as a(ab) writes them.
                    if(this.l != null && this.l.length > 0) {
                        int dataSize_0 = 0;

                        for(int i_2 = 0; i_2 < this.l.length; ++i_2) {
                            dataSize_0 += ab.d(this.l[i_2]);
                        }

                        result += dataSize_0;
                        result += this.l.length * 1;
                    }

                    if(this.n != 0) {
                        result += ab.c(13, this.n);
                    }

                    if(this.m != null && this.m.length > 0) {
                        // Floats take four bytes each plus one tag byte: 3 values give 3*4 + 3 =
                        // 15 bytes.
                        int dataSize_1 = this.m.length * 4;
                        result += dataSize_1;
                        result += this.m.length * 1;
                    }

                    return result;
                }

                @Override
                public boolean equals(Object other_0) {
                    boolean isEqual = false;
                    if(other_0 == this) {
                        isEqual = true;
                    }
                    else {
                        if(!(other_0 instanceof z.a_2.a_3.a_4)) {
                            return isEqual;
                        }

                        z.a_2.a_3.a_4 other = (z.a_2.a_3.a_4)other_0;
                        if(!Arrays.equals(this.a, other.a)) {
                            return isEqual;
                        }

                        if(this.b == null) {
                            if(other.b != null) {
                                return isEqual;
                            }
                        }
                        else if(!this.b.equals(other.b)) {
                            return isEqual;
                        }

                        if(Double.doubleToLongBits(this.c) != Double.doubleToLongBits(other.c)) {
                            return isEqual;
                        }

                        if(Float.floatToIntBits(this.d) != Float.floatToIntBits(other.d)) {
                            return isEqual;
                        }

                        if(this.e != other.e) {
                            return isEqual;
                        }

                        if(this.f != other.f) {
                            return isEqual;
                        }

                        if(this.g != other.g) {
                            return isEqual;
                        }

                        if(this.h != other.h) {
                            return isEqual;
                        }

                        if(!ag.a(this.i, other.i)) {
                            return isEqual;
                        }

                        if(!ag.a(this.j, other.j)) {
                            return isEqual;
                        }

                        if(!ag.a(this.k, other.k)) {
                            return isEqual;
                        }

                        if(!ag.a(this.l, other.l)) {
                            return isEqual;
                        }

                        if(!ag.a(this.m, other.m)) {
                            return isEqual;
                        }

                        if(this.n != other.n) {
                            return isEqual;
                        }

                        if(this.o != null && !this.o.b()) {
                            isEqual = this.o.equals(other.o);
                        }
                        else if(other.o == null || other.o.b()) {
                            isEqual = true;
                        }
                    }

                    return isEqual;
                }

                @Override
                public int hashCode() {
                    // Builds the hash in field order. Longs fold their halves with x ^ x >>> 32,
                    // and the boolean adds 1231 or 1237, the same values Long.hashCode and
                    // Boolean.hashCode give.
                    int result = (this.getClass().getName().hashCode() + 527) * 31;
                    int result_0 = Arrays.hashCode(this.a);
                    result = (result + result_0) * 31;
                    int result_1;
                    if(this.b == null) {
                        result_1 = 0;
                    }
                    else {
                        result_1 = this.b.hashCode();
                    }

                    result = result + result_1;
                    // The double is hashed by its bit pattern, which matches the bitwise
                    // comparison in equals.
                    long result_2 = Double.doubleToLongBits(this.c);
                    result = result * 31 + (int)(result_2 ^ result_2 >>> 32);
                    result = result * 31 + Float.floatToIntBits(this.d);
                    result = result * 31 + (int)(this.e ^ this.e >>> 32);
                    result = result * 31 + this.f;
                    result = result * 31 + this.g;
                    if(this.h) {
                        result_1 = 1231;
                    }
                    else {
                        result_1 = 1237;
                    }

                    result = (result * 31 + result_1) * 31 + ag.a(this.i);
                    result = (result * 31 + ag.a(this.j)) * 31 + ag.a(
                        this.k);
                    result = (result * 31 + ag.a(this.l)) * 31 + ag.a(
                        this.m);
                    result = result * 31 + (int)(this.n ^ this.n >>> 32);
                    result = result * 31;
                    // As in the other types, an o that is null or whose b() is true adds 0,
                    // keeping the hash consistent with equals.
                    if(this.o == null || this.o.b()) {
                        result_1 = 0;
                    }
                    else {
                        result_1 = this.o.hashCode();
                    }

                    return result + result_1;
                }
            }
        }
    }
}

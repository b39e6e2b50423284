/*
 * Integer ratio with public numerator and denominator, where a zero in either part marks it
 * invalid. The max and min helpers compare by value as doubles, but equality and hashing go by the
 * exact pair, so 1/2 and 2/4 rank equal yet are not equal.
 */
package net.dortevo.xctool;

import java.io.Serializable;

import annotation.ModelMarker;

@ModelMarker
public class XCFraction implements Serializable {
    public int numerator = 0;
    public int denominator = 0;

    public XCFraction() {

    }

    public XCFraction(int n, int d) {
        numerator = n;
        denominator = d;
    }

    public XCFraction(XCFraction f) {
        numerator = f.numerator;
        denominator = f.denominator;
    }

    /**
     * A zero denominator on either side yields 0/0 without dividing. Otherwise a copy of the
     * larger value is returned, with ties going to f2: getMaximum(1/2, 2/4) returns 2/4.
     */
    public static XCFraction getMaximum(XCFraction f1, XCFraction f2) {
        if (f1.denominator == 0 || f2.denominator == 0) {
            return new XCFraction(0, 0);
        }
        double d1 = (double) f1.numerator / f1.denominator;
        double d2 = (double) f2.numerator / f2.denominator;
        if (d1 > d2) {
            return new XCFraction(f1);
        } else {
            return new XCFraction(f2);
        }
    }

    /**
     * Same zero rule; a tie also returns a copy of f2, since only a strictly smaller f1 wins.
     */
    public static XCFraction getMinimum(XCFraction f1, XCFraction f2) {
        if (f1.denominator == 0 || f2.denominator == 0) {
            return new XCFraction(0, 0);
        }
        double d1 = (double) f1.numerator / f1.denominator;
        double d2 = (double) f2.numerator / f2.denominator;
        if (d1 < d2) {
            return new XCFraction(f1);
        } else {
            return new XCFraction(f2);
        }
    }

    /**
     * Returns 0 only when both fields are identical and 1 otherwise, never a negative value, so it
     * gives no ordering.
     */
    public int compareTo(XCFraction f) {
        return (f.numerator == this.numerator && f.denominator == this.denominator) ? 0 : 1;
    }

    /**
     * A zero numerator also returns 0 without dividing; 30000/1001 gives about 29.97.
     */
    public double convert2Double() {
        if (numerator == 0 || denominator == 0) {
            return 0;
        }
        return (double) numerator / denominator;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        XCFraction other = (XCFraction) obj;
        if (compareTo(other) == 0)
            return true;
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal fractions get the same
        // hash.
        return 31 * numerator + denominator;
    }

    public boolean isValid() {
        return (numerator != 0) && (denominator != 0);
    }

}

/*
 * Holds the shared fixed-point format and converts decimal text into it. setPrecision takes a
 * fraction bit count from 0 to 16 and derives scale, half, mask and the shifted constants from it.
 * The static block applies the default of 12 bits before parseFixed can use these values.
 */
package unnamed;

public abstract class FixedPoint {
   public static int pi;
   private static int fracDigits;
   private static int degreesPerRadian;
   public static int precision = 12;
   public static int half;
   private static int decimalScale;
   private static int shiftComplement;
   public static int scale;
   private static int mask;

   /**
    * Parses an optional '-', then whole digits, then optional fraction digits. The fraction is
    * padded or cut to fracDigits and scaled as ((fraction + 1) << precision) / decimalScale. At 12
    * bits, "1.5" gives 1 << 12 = 4096 plus (5001 << 12) / 10000 = 2048, so 6144. With no dot, the
    * fraction becomes "-1", which makes the +1 term zero.
    */
   public static int parseFixed(String text) {
      byte negative;
      if(text.charAt(0) == 45) {
         negative = 1;
      } else {
         negative = 0;
      }

      int dot = text.indexOf(46);
      String fraction;
      if(dot >= 0) {
         fraction = text.substring(dot + 1, text.length());

         while(fraction.length() < fracDigits) {
            fraction = (new StringBuilder()).append(fraction).append("0").toString();
         }

         if(fraction.length() > fracDigits) {
            fraction = fraction.substring(0, fracDigits);
         }
      } else {
         dot = text.length();
         fraction = "-1";
      }

      long whole;
      // The whole part is parsed only when digits sit between the sign and the dot, so ".5" and
      // "-.5" take a whole part of 0.
      if(negative != dot) {
         whole = Long.parseLong(text.substring(negative, dot));
      } else {
         whole = 0L;
      }

      long fractionValue = Long.parseLong(fraction);
      long result = whole << precision;
      fractionValue = (fractionValue + 1L << precision) / (long)decimalScale;
      result += fractionValue;
      if(negative == 1) {
         result = -result;
      }

      return (int)result;
   }

   static {
      setPrecision(precision);
   }

   /**
    * Values outside 0..16 are ignored and the previous settings stay. The loop counts the decimal
    * digits of scale: 4096 gives fracDigits 4 and decimalScale 10000.
    */
   private static void setPrecision(int bits) {
      if(bits <= 16 && bits >= 0) {
         precision = bits;
         scale = 1 << bits;
         half = scale >> 1;
         shiftComplement = 16 - bits;
         mask = scale - 1;
         // Both constants are stored with 16 fraction bits and shifted right to match the current
         // precision.
         pi = 205887 >> shiftComplement;
         degreesPerRadian = 3754936 >> shiftComplement;
         fracDigits = 0;
         decimalScale = 1;

         for(int remaining = scale; remaining != 0; ++fracDigits) {
            remaining /= 10;
            decimalScale *= 10;
         }

      }
   }
}

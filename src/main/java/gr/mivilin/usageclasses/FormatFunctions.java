/*
 * Converts between numbers and their text forms using DecimalFormat patterns and the default
 * locale's separators, for float, int and BigDecimal values. The ...ToFloat and ...ToBigdecimal
 * variants round a value by formatting it with a pattern and parsing that text back. The parse
 * methods test the text against the pattern from convertRegexIntoPattern. When it does not match,
 * they swap every '.' for the locale decimal separator, so dot-decimal input still parses in a
 * comma-decimal locale. Most failures come back as NaN, null or zero, while the edit-box helpers
 * throw.
 */
package gr.mivilin.usageclasses;

import gr.mivilin.extras.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.regex.Pattern;

public class FormatFunctions {

	/**
	 * With ',' grouping and '.' decimal symbols this pattern renders 1234.5 as "1,234.50".
	 */
	public static String DEFAULT_SIEBEN_DECIMALFORMAT = "#,##0.00";

	
	/**
	 * formatting pattern construction for integer output&parsing
	 * by number of digits
	 * 
	 * @param digits
	 * @return
	 */
	public static String GetDecimalFormat(int digits) {
			// Builds "#0." plus one '#' per digit, so 3 gives "#0.###" (up to three optional
			// decimals). Zero or a negative count returns "#0" with no decimal point, and the
			// builder is discarded.
			StringBuilder sb = new StringBuilder();
			sb.append("#0.");
			if (digits <= 0)
				return "#0";
			
			for (int j=1; j<=digits; j++)
				sb.append("#");
			return sb.toString();
	}
	
	
  /**
   * Τακτοποιεί τα Decimals ενός formated ποσού
   *
   * @param amount
   * @param amountFormat
   * @return
   */
  public static String FormatDecimal(float amount, String amountFormat) {
	  // A new DecimalFormat with the default locale's symbols is made per call. The float widens
	  // to double, so 1234.567f with "#,##0.00" gives "1,234.57" under ',' and '.' symbols.
	  DecimalFormat decFormat = new DecimalFormat(amountFormat);
	  return decFormat.format(amount).toString();
  }
  
  /**
   * Τακτοποιεί τα Decimals ενός formated ποσού
   *
   * @param amount
   * @param amountFormat
   * @return
   */
  public static Float FormatDecimalToFloat(float amount, String amountFormat) {
	  DecimalFormat decFormat = new DecimalFormat(amountFormat);
	  // Rounds by round-trip: 2.456f with "0.00" formats to "2.46", which parseToFloat turns into
	  // 2.46f. A failed parse yields NaN.
	  return parseToFloat(decFormat.format(amount).toString(), amountFormat);
  }


  public static Float FixDecimalSeparator(String amount) {
    Float ret = null;
    // Uses the default locale's number format, so where ',' is the decimal separator "3,5" parses
    // to 3.5. Parsing stops at the first unusable character, and text with no leading number
    // prints the stack trace and returns null.
    NumberFormat numberFormat = NumberFormat.getInstance();

    try {
      Number f = numberFormat.parse(amount);
      ret = f.floatValue();
    }
    catch (ParseException e) {
      e.printStackTrace();
    }

    return ret;
  }



  /**
   * Μετατρέπει μία αριθμητική τιμή από string σε float, από ένα editbox που μπορεί
   * να μη δέχεται τιμές με πρώτο 0
   * 
   * @param value
   *
   * @return
   */
  public static float FixFloatEditValue(String value) {
    // Repairs partial edit-box input: "" and "." become 0, "5." loses its trailing dot and ".5"
    // becomes "0.5". Other non-numeric text still throws NumberFormatException, and a null value
    // throws NullPointerException.
    if (value.equalsIgnoreCase("") || value.equalsIgnoreCase(".")) {
      value = "0";
    } 
    else if (value.endsWith(".")) {
      value = value.substring(0, value.length()-1);
    } 
    else if (value.startsWith(".")) {
      value = "0" + value;
    }
    
    return Float.parseFloat(value);
  }  
  

  /**
   * Μετατρέπει μία αριθμητική τιμή από string σε int, από ένα editbox που μπορεί
   * να μη δέχεται τιμές με πρώτο 0
   * 
   * @param value
   *
   * @return
   */
  public static int FixIntEditValue(String value) {
    int ret = 0;    
    // Only the empty string maps to 0; text such as "1.5" or " 3" makes Integer.parseInt throw
    // NumberFormatException.
    if (!value.equalsIgnoreCase(""))
      ret = Integer.parseInt(value);
    return ret;
  }  

  
  /**
   * Ελέγχουμε αν η μορφή απεικόνισης ενος αριθμητικού είναι σωστή
   * 
   * @param format
   *            η μορφή εισόδου
   * @return
   */
  public static boolean isValidDecimalFormat(String format) {
    boolean res = true;
    // The instance is built only for its check: a malformed pattern throws
    // IllegalArgumentException, which turns the result to false.
    try {
      new DecimalFormat(format);
    } catch (IllegalArgumentException ae) {
      res = false;
    }
    return res;
  }

  /**
   * Μετατρέπει ένα string που περιγράφει αριθμό σε float
   * 
   * @param stringToParse
   * @param decFormat
   *            τι δεκαδικά περιμένουμε
   * @return
   */
  public static Float parseToFloat(String stringToParse, String decFormat) {
    DecimalFormat decimalFormat = new DecimalFormat(decFormat);
    float output;

    try {
      DecimalFormatSymbols decimalFormatSymbols = decimalFormat
          .getDecimalFormatSymbols();
      // Where '.' groups and ',' marks decimals, "1234.5" does not match the pattern. It becomes
      // "1234,5" and parses as 1234.5.
      Pattern pattern = convertRegexIntoPattern(decFormat);
      if (pattern.matcher(stringToParse).find()) {
        output = decimalFormat.parse(stringToParse).floatValue();
      } else {
        output = decimalFormat.parse(StringUtils.replace(stringToParse, ".",
            String.valueOf(decimalFormatSymbols.getDecimalSeparator()))).floatValue();
      }

    } catch (ParseException e) {
      // A parse failure returns NaN instead of throwing, so callers test the result with
      // Float.isNaN.
      return Float.NaN;
    }

    return output;
  }

  /**
   * Μετατρέπει ένα string που περιγράφει αριθμό σε float
   * 
   * @param text
   * @param decFormat
   *            τι δεκαδικά περιμένουμε
   * @return
   */
  public static Float parseToFloat(String text, String decFormat,
      Pattern pattern) {
    Float output;
    DecimalFormat decFormatedNumber;
    DecimalFormatSymbols decFormatSymbols;

    try {
      decFormatedNumber = new DecimalFormat(decFormat);

      decFormatSymbols = decFormatedNumber.getDecimalFormatSymbols();
      // Same steps as the two-argument overload, but with a caller-supplied pattern, so one
      // compiled result of convertRegexIntoPattern can serve many parses.
      if (pattern.matcher(text).find()) {
        output = decFormatedNumber.parse(text).floatValue();
      } else {
        output = decFormatedNumber.parse(StringUtils.replace(text,
            ".", String.valueOf(decFormatSymbols.getDecimalSeparator()))).floatValue();
      }

    } catch (ParseException pe) {
      return Float.NaN;
    }
    return output;
  }
  
  /**
   * Γυρνά ένα regex πάνω στο οποίο χτίζουμε τον Matcher μας. Στο group property συνήθως υπάρχει μόνο το grouping separator. Δεν έχει σε διαφορετική περίπτωση χρήση
   * 
   * @param decFormat
   * @return
   */
  public static Pattern convertRegexIntoPattern(String decFormat) {
    DecimalFormat decFormatedNumber = new DecimalFormat(decFormat);
    DecimalFormatSymbols decFormatSymbols = decFormatedNumber.getDecimalFormatSymbols();

    // The regex is an optional '+', the default locale's grouping separator, an optional '+', then
    // its decimal separator.
    return Pattern.compile("\\+?" + decFormatSymbols.getGroupingSeparator() + "\\+?"
        + decFormatSymbols.getDecimalSeparator());
  }

  /**
   * Μετατρέπει ένα decimal object σε BigDecimal object
   */
  public static BigDecimal formatDecimalToBigdecimal(BigDecimal number, String decFormat) {
    // Rounds to the pattern's decimals by formatting and parsing back, so 2.346 with "0.00"
    // becomes "2.35" and then 2.35. A failure yields BigDecimal.ZERO.
    return parseToBigDecimal(new DecimalFormat(decFormat).format(number), decFormat);
  }
  
	public static String formatBigDecimal(BigDecimal number, String decFormat) {
		// The number is rebuilt from its toString text before formatting; a null number throws
		// NullPointerException.
		return new DecimalFormat(decFormat).format(new BigDecimal(number.toString()));		
	}

  /**
   * Μετατρέπει ένα string που περιγράφει αριθμό σε BigDecimal
   * 
   * @param stringToParse
   * @param decFormat
   *            τι δεκαδικά περιμένουμε
   * @return
   */
  public static BigDecimal parseToBigDecimal(String stringToParse, String decFormat) {
    BigDecimal output;

    try {
      DecimalFormat decimalFormat = new DecimalFormat(decFormat);
      DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
      Pattern pattern = convertRegexIntoPattern(decFormat);
      if (pattern.matcher(stringToParse).find()) {
        // DecimalFormat.parse returns a Long or Double, and its text (for example "1234" or
        // "1234.5") builds the BigDecimal, so the result holds no more precision than a double.
        output = new BigDecimal(String.valueOf(decimalFormat.parse(stringToParse)));
      } else {
          String s = String.valueOf(decimalFormat.parse(StringUtils.replace(stringToParse, ".",String.valueOf(decimalFormatSymbols.getDecimalSeparator()))) );
          output = new BigDecimal(s);
      }
    } catch (Exception e) {
      // Any exception, including null text or a malformed pattern, prints the stack trace and
      // returns zero.
      e.printStackTrace();
      return BigDecimal.ZERO;
    }
    return output;
  }

    /**
   * Μετατρέπει ένα string που περιγράφει αριθμό σε BigDecimal
   * 
   * @param stringToParse
   * @param decFormat
   *            τι δεκαδικά περιμένουμε
   * @return
   */
  public static BigDecimal parseToBigDecimal(String stringToParse, String decFormat,
      Pattern pattern) {
    BigDecimal output;

    try {
      DecimalFormat decimalFormat = new DecimalFormat(decFormat);
      DecimalFormatSymbols decimalFormatSymbols = decimalFormat
          .getDecimalFormatSymbols();
      // Same steps as the two-argument overload with a caller-supplied pattern. Failures assign
      // zero rather than returning it, which gives the same result.
      if (pattern.matcher(stringToParse).find()) {
        output = new BigDecimal(String.valueOf(decimalFormat.parse(stringToParse)));
        } else {
          String s = String.valueOf(decimalFormat.parse(StringUtils.replace(stringToParse, ".",
              String.valueOf(decimalFormatSymbols.getDecimalSeparator()))));
          output = new BigDecimal(s);
        }
    } catch (Exception e) {
      e.printStackTrace();
      output = BigDecimal.ZERO;
    }
    return output;
  }



}

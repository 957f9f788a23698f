/*
 * Recognises card numbers in OCR text by each operator's digit-group layout and builds
 * operator-specific strings from them. findOperator tries the patterns in a fixed order and
 * returns the first operator name that fits, and isValidCardNumber only asks whether any name came
 * back. getCardNumber reuses the pattern of a known operator to pull out group 2 and strip
 * separators. getRechargeNumber wraps the cleaned digits in that operator's code. Each of these
 * methods catches its own exceptions and returns an empty string or false instead of throwing.
 */
package helper;

import android.net.Uri;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

    public class OperatorUtil
    {

        /**
         * Key under which the default carrier name is stored in Hawk, as read by
         * OcrDetectorProcessor.
         */
        public static final String DEFAULT_CARRIER = "DEFAULT_CARRIER";
        /**
         * findOperator returns these names, while getCardNumber and getRechargeNumber test against
         * the same literal text, so renaming a value means changing those literals too.
         */
        public static final String DIALOG = "Dialog";
        public static final String HUTCH = "Hutch";
        public static final String MOBITAL = "Mobital";
        public static final String MOBITAL2 = "Mobital2";////another mobital patern
        public static final String AIRTEL = "Airtel";
        public static final String ETISALAT = "Etisalat";

        /**
         * Each pattern puts the digit block in group 2 between greedy (.*) groups with DOTALL, so
         * matches() succeeds when the block sits anywhere in multi-line text. Dialog and Hutch
         * share the same 4-4-4 shape; only findOperator's extra checks tell them apart.
         */
        public static Pattern patterndialog = Pattern.compile("(.*)([0-9]{4} [0-9]{4} [0-9]{4})(.*)", Pattern.DOTALL);
        public static Pattern patternhutch = Pattern.compile("(.*)([0-9]{4} [0-9]{4} [0-9]{4})(.*)", Pattern.DOTALL);
        public static Pattern patternmobitel = Pattern.compile("(.*)([0-9]{4} [0-9]{5} [0-9]{5})(.*)", Pattern.DOTALL);
        public static Pattern patternairtel = Pattern.compile("(.*)([0-9]{4} [0-9]{4} [0-9]{4} [0-9]{4})(.*)", Pattern.DOTALL);
        /**
         * Fourteen unspaced digits, e.g. 12345678901234; the spaced Mobitel 4-5-5 shape holds the
         * same count.
         */
        public static Pattern patternmobitelTwo = Pattern.compile("(.*)([0-9]{14})(.*)", Pattern.DOTALL);
        /**
         * Example of a matching block: 123 4567890 1234.
         */
        public static Pattern patternetisalat = Pattern.compile("(.*)([0-9]{3} [0-9]{7} [0-9]{4})(.*)", Pattern.DOTALL);


        /**
         * Checks if a card number is valid accoding to
         * different of operators
         *
         * @param cardNo
         * @return boolean
         */
        public static boolean isValidCardNumber(String cardNo)
        {
            boolean isValid = false;

            try {
                // An empty default carrier means Hutch is chosen only when a marker word is
                // present, but a bare 4-4-4 number still counts as valid through the Dialog
                // branch.
                String operator = findOperator(cardNo, "");

                if(operator!=null && !operator.isEmpty()) {
                    isValid = true;
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return isValid;
        }




        /**
         * Provides the opeartor name for a
         * card number
         *
         * @param textFound
         * @param defaulCarrier
         * @return String
         */
        public static String findOperator(String textFound,String defaulCarrier)
        {
            String operator = "";
            try {

                // Each matcher sees the text with '!' removed, e.g. 1234 !5678 9012 becomes 1234
                // 5678 9012, while the marker-word checks below use the unmodified text.
                Matcher matcherdialog = patterndialog.matcher(textFound.replaceAll("!",""));
                Matcher matcherhutch = patternhutch.matcher(textFound.replaceAll("!",""));
                Matcher matchermobitel = patternmobitel.matcher(textFound.replaceAll("!",""));
                Matcher matchermobitel2 = patternmobitelTwo.matcher(textFound.replaceAll("!", ""));
                Matcher matcherairtel = patternairtel.matcher(textFound.replaceAll("!",""));
                Matcher matcherEtisalat = patternetisalat.matcher(textFound.replaceAll("!",""));

                // Airtel's 4-4-4-4 text also holds the Hutch and Dialog shape, so Airtel is checked first.
                if (matcherairtel.matches()) {
                    operator = AIRTEL;
                }
                // Hutch needs its pattern to match plus either a marker word on the card or Hutch as default carrier
                else if((textFound.contains("*355*") || textFound.contains("Lan") ||
                        textFound.contains("Pv") || textFound.contains("Lt")
                        || textFound.contains("Hut") || textFound.contains("Tel")
                        || textFound.contains("son")) && matcherhutch.matches()
                        || (defaulCarrier.equalsIgnoreCase(HUTCH) && matcherhutch.matches()))
                {
                    operator  = HUTCH;
                }
                else if(matcherdialog.matches())
                {
                    operator = DIALOG;
                }

                else
                if (matchermobitel.matches()) {
                    operator = MOBITAL;
                }
                else if (matchermobitel2.matches()) {
                    operator = MOBITAL2;
                }
                else if(matcherEtisalat.matches())
                {
                    operator = ETISALAT;
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // Empty when no pattern matched, or when an exception such as one from null text was
            // caught.
            return operator;
        }

        /**
         * Provides the opeartor's card number
         *
         * @param textFound
         * @param operator
         * @return String
         */
        public static String getCardNumber(String textFound,String operator)
        {
            String cardNo = "";
            try {

                Matcher matcher = null;

               Log.d("Operator util","getCardNumber: textFound is "+textFound);
                // Each branch assigns the matcher for one operator name; for an unrecognised name
                // matcher stays null and an empty string is returned.
                if(operator=="Dialog")
                {
                    matcher = patterndialog.matcher(textFound.replaceAll("!",""));

                }
                if(operator=="Mobital")
                {
                    matcher = patternmobitel.matcher(textFound.replaceAll("!",""));

                }
                if(operator=="Mobital2")
                {
                    matcher = patternmobitelTwo.matcher(textFound.replaceAll("!", ""));

                }
                if(operator=="Etisalat")
                {
                    matcher = patternetisalat.matcher(textFound.replaceAll("!",""));
                }
                if(operator=="Airtel")
                {
                    matcher = patternairtel.matcher(textFound.replaceAll("!",""));
                }
                if(operator=="Hutch")
                {
                    matcher = patternhutch.matcher(textFound.replaceAll("!",""));
                }
                if (matcher!=null && matcher.matches()) {
                    // Group 2 is the digit block without its surrounding text, e.g. Pin 1234 5678
                    // 9012 ok gives 1234 5678 9012.
                    cardNo = matcher.group(2);

                } else {
                    Log.d("Operator util","getCardNumber: matcher is null nor nt found");
                }
                // The example above becomes 123456789012; an empty result stays empty.
                cardNo = removeUnwantedCharacters(cardNo);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return cardNo;
        }

        /**
         * Provides the cleaned card number removing spaces,
         * special characters etc
         *
         * @param cardNumber
         * @return String
         */
        public static String removeUnwantedCharacters(String cardNumber)
        {
            // Removes whitespace, '-', '+' and '!'. A null argument throws here, and only a
            // caller's own try block catches it.
            return cardNumber.replaceAll("[\\s\\-\\+!]","");
        }

        /**
         * Provides the opeartor's recharging number
         *
         * @param cardNo
         * @param operator
         * @return String
         */
        public static String getRechargeNumber(String cardNo,String operator)
        {
            String rechargeNo = "";

            try {

                // Uri.encode turns '#' into %23, so the result can sit inside a URI without the
                // '#' starting a fragment.
                final String hash = Uri.encode("#");

                if (operator.equals("Dialog")) {
                    // Example: Dialog with 123456789012 gives %23123%23123456789012%23.
                    rechargeNo = hash + "123" + hash + cardNo + hash;
                }


                // Both Mobitel names share one form, e.g. *102*12345678901234%23.
                if (operator.equals("Mobital") || operator.equals("Mobital2")) {
                    rechargeNo = "*102*" + cardNo + hash;
                }

                if (operator.equals("Airtel")) {
                    rechargeNo = "*567" + hash + cardNo + hash;
                }

                if (operator.equals("Etisalat")) {
                    rechargeNo = "*336" + hash + cardNo + hash;
                }

                if (operator.equals("Hutch")) {
                    rechargeNo = "*355*" + cardNo + hash;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // Empty for any operator name not listed above. A null operator throws at the first
            // equals call, which is caught and also leaves the result empty.
            return rechargeNo;
        }

    }

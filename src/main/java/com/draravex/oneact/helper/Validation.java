/*
 * Checks form input on Android widgets and reports problems on the widget itself. Most methods
 * read an EditText, trim its text and clear any earlier error. They then test emptiness through
 * hasText, a regular expression held in a field and length limits, set a message on the field at
 * the first failed check, and return false. Error texts come from string resources, so the object
 * needs a Context. Spinner checks show a Toast instead, and isValidSimNo reads the retailer's
 * connection type from RegisterDbHelper.
 */
package com.draravex.oneact.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.draravex.oneact.R;

import java.util.regex.Pattern;

public class Validation extends ContextWrapper {
    String TAG = Validation.class.getSimpleName();
    /**
     * The patterns are used with Pattern.matches, which must match the whole trimmed text, so the
     * ^ and $ anchors do not change the result.
     */
    private String phoneRegex = "^[0-9]+$";
    private String NameRegex = "^[a-zA-Z\\. ]+$";
    private String alphaNumericRegex = "^[a-zA-Z0-9]+$";
    private String Input = "^[a-zA-Z0-9]+$";
    /**
     * At least two letters, then at least six characters from 1-9, A-N and P-Z, so zero, the
     * letter O and lower case are refused in that part; for example AB12345Z matches.
     */
    private String Indivisul_UPC = "^[A-Za-z]{2,}[1-9A-NP-Z]{6,}+$";
    /**
     * Used only for text starting with C or c: that letter, at least two more letters, then at
     * least five digits 1-9; for example cab12345 matches.
     */
    private String Corporate_UPC = "^[C|c][A-Za-z]{2,}[1-9]{5,}+$";
    /**
     * Exactly two letters followed by exactly six characters from the same set as the individual
     * pattern, eight characters in total.
     */
    private String postpaid_UPC = "^[A-Za-z]{2}[1-9A-NP-Z]{6}+$";
    /**
     * Allows letters, digits, whitespace and the punctuation ' . - , : ; & /.
     */
    private String checkAddress = "^[A-Za-z0-9'\\.\\-\\s\\,\\:\\;\\&\\/\\ ]+$";
    private String NumberRegex = "^[0-9]+$";
    private String agentName = "^[a-zA-Z]+$";
    private String emailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private String srDetail = "^[a-zA-Z0-9 ]+$";
    /**
     * Two upper-case letters, the literal PRE and exactly eight digits; reverPosRegex is the same
     * with POS.
     */
    private String reverPreRegex = "^[A-Z]{2}PRE[0-9]{8}$";
    private String reverPosRegex = "^[A-Z]{2}POS[0-9]{8}$";

    private String checkRequired;

    /**
     * Field initializers run after super(base) has attached the base context, which is why
     * getResources() already works here.
     */
    private String errorEmail = getResources().getString(R.string.invalidEmail);
    private String errorPhone = getResources().getString(R.string.invalidPhoneNumber);
    private String errorUpc = getResources().getString(R.string.invalidUpc);
    private String errorSIM = getResources().getString(R.string.invalidSIMNumber);
    private String errorAltPhone = getResources().getString(R.string.invalidAltNumber);
    private String requiredMsg = getResources().getString(R.string.required);
    private String requiredMsgAadhaar = getResources().getString(R.string.requiredMsgAadhaar);
    private String invalidgeneral = getResources().getString(R.string.invalidgeneral);
    private String pin4DigitrequiredMsg = getResources().getString(R.string.pin4DigitrequiredMsg);
    private String errorName = getResources().getString(R.string.invalidName);
    private String errorBankName = getResources().getString(R.string.invalidBankName);
    private String maxLenthOTP = getResources().getString(R.string.maxLengthOTP);

    private RegisterDbHelper registerDBHelper;

    /*
     * Constructors
     */
    public Validation(Context base) {
        super(base);

        // Kept for isValidSimNo, which needs the stored retailer's connection type.
        registerDBHelper = new RegisterDbHelper(base);

    }

    /*
     * This method is used to check the email Address
     */
    public boolean isEmailAddress(EditText editText, boolean required) {
        return isValid(editText, emailRegex, errorEmail, required);
    }

    /*
     * This method is used to check the alternate email Address, which may be left empty
     */
    public boolean isEmailAltAddress(EditText editText, boolean required) {
        // An empty field passes at once and its existing error is left untouched; any other text
        // gets the full email check.
        String text = editText.getText().toString().trim();
        boolean res = false;
        if (text.length() == 0) {
            res = true;
            return res;
        } else {
            res = isValid(editText, emailRegex, errorEmail, required);
            return res;
        }
    }

    /*
     * This method is used to check the phone number using regular expression.
     */
    public boolean isPhoneNumber(EditText editText, boolean required) {
        return isValid(editText, phoneRegex, errorPhone, required);
    }

    /*
        * This method is used to check the mobile number is valid or not
        */
    public boolean isValidPhoneNumber(EditText editText, boolean required) {
        // The required flag is not consulted. The field must be non-empty and at least ten
        // characters long, and only the length is tested, so 123456789 fails while any ten
        // characters pass.
        boolean res = false;
        String text = editText.getText().toString().trim();
        if (!hasText(editText)) {
            editText.setError(requiredMsg);
            res = false;
        } else if (text.length() < 10) {
            editText.setError(errorPhone);
            res = false;
        } else {
            res = true;
        }
        return res;
    }

    /*
        * This method is used to check the mobile number is valid or not
        */
    public boolean isValidAltMobileNumber(EditText editText, boolean required) {
        // Empty text passes. Text shorter than ten characters fails with errorPhone. Longer text
        // is checked for digits only when required is true, since isValid accepts anything
        // otherwise.
        String text = editText.getText().toString().trim();
        boolean res = false;
        if (text.length() == 0) {
            res = true;
            return res;
        } else {
            editText.setError(null);
            if (text.length() < 10) {
                editText.setError(errorPhone);
                res = false;
            } else {
                res = isValid(editText, NumberRegex, errorPhone, required);
                return res;
            }
        }
        return res;
    }

    /*
     * This method is used to check the alternate phone number using regular expression.
     */
    public boolean isValidAltPhoneNumber(EditText editText, boolean required) {
        // Follows the same steps as isValidAltMobileNumber with a minimum of six characters; short
        // input gets errorAltPhone, while non-digit input gets errorPhone.
        String text = editText.getText().toString().trim();
        boolean res = false;
        if (text.length() == 0) {
            res = true;
            return res;
        } else {
            editText.setError(null);
            if (text.length() < 6) {
                editText.setError(errorAltPhone);
                res = false;
            } else {
                res = isValid(editText, NumberRegex, errorPhone, required);
                return res;
            }
        }
        return res;
    }

    public boolean isValidAadharNumber(EditText editText, boolean required) {
        // Only the length is tested, and required is ignored. Fewer than twelve characters,
        // including an empty field, sets requiredMsgAadhaar; twelve or more characters of any kind
        // pass.
        String text = editText.getText().toString().trim();

        editText.setError(null);
        boolean res = false;
        if (text.length() < 12) {
            editText.setError(requiredMsgAadhaar);
            res = false;
        } else {
            res = true;
        }
        return res;
    }

    /**
     * Shared regex check. When required is false it returns true for any text, even empty. When
     * required is true, empty text fails with the requiredMsg that hasText sets, and non-matching
     * text fails with errMsg.
     */
    private boolean isValid(EditText editText, String regex, String errMsg, boolean required) {
        boolean res = false;
        String text = editText.getText().toString().trim();
        Log.i(TAG, "TEXT ENTERED-->" + text);
        editText.setError(null);
        if (required && !hasText(editText)) {
            res = false;
        } else if (required && !Pattern.matches(regex, text)) {
            editText.setError(errMsg);
            res = false;
        } else {
            res = true;
        }
        return res;
    }

    /**
     * Clears the error, then sets requiredMsg when the trimmed text is empty, so callers that run
     * it first start from either no error or requiredMsg.
     */
    public boolean hasText(EditText editText) {
        boolean res = false;
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (text.length() == 0) {
            editText.setError(requiredMsg);
            res = false;
        } else {
            res = true;
        }
        return res;
    }

    /*
     * This method is used to check the OTP input and check the length of otp is validated or not
     */
    public boolean isValidOTP(EditText editText) {
        // Needs a non-empty value of at least four characters, with no upper limit and no digit
        // check, so 12 fails with maxLenthOTP and 123456 passes.
        boolean res = false;
        String text = editText.getText().toString().trim();
        if (!hasText(editText)) {
            editText.setError(requiredMsg);
            res = false;
        } else if (text.length() < 4) {
            editText.setError(maxLenthOTP);
            res = false;
        } else {
            res = true;
        }
        return res;
    }

    /*
     * This method is used to check the OTP input and check the length of otp is validated or not
     */
    public boolean isValidReverifyOTP(EditText editText) {
        // Passes only with exactly six characters after trimming. Empty text gets requiredMsg, and
        // any other length, such as five or seven, gets invalidgeneral.
        boolean res = false;
        String text = editText.getText().toString().trim();

        editText.setError(null);
        if (!(text.length() != 0)) {
            editText.setError(requiredMsg);
        } else if (hasText(editText)) {
            if (!(text.length() == 6)) {
                editText.setError(invalidgeneral);
            } else {
                res = true;
            }
        } else {
            editText.setError(requiredMsg);
        }
        return res;
    }

    /*
     * This method is used to check the PAN input is validated or not
     */
    public boolean isValidPAN(EditText editText) {
        // Optional field: empty text returns true with no error. Otherwise it must be letters and
        // digits only and exactly ten characters, so ABCDE1234F passes and ABCDE-1234 fails.
        boolean res = true;
        String text = editText.getText().toString().trim();

        editText.setError(null);
        if (!(text.length() != 0)) {
            editText.setError(null);
        } else if (hasText(editText)) {
            if (!Pattern.matches(alphaNumericRegex, text)) {
                editText.setError(invalidgeneral);
                res = false;
            } else if (!(text.length() == 10)) {
                editText.setError(invalidgeneral);
                res = false;
            }
        } else {
            editText.setError(requiredMsg);
            res = false;
        }
        return res;
    }

    /*
     * This method is used to check the PIN input is validated or not
     */
    public boolean isValidPIN(EditText editText) {
        // Optional: empty text passes. Otherwise it must be digits only and exactly six of them,
        // so 56001 or 5600a fail with invalidgeneral.
        boolean res = true;
        String text = editText.getText().toString().trim();

        editText.setError(null);
        if (text.length() != 0) {

            if (hasText(editText)) {
                if (!Pattern.matches(NumberRegex, text)) {
                    editText.setError(invalidgeneral);
                    res = false;
                } else if (!(text.length() == 6)) {
                    editText.setError(invalidgeneral);
                    res = false;
                }
            }
        } else {
            editText.setError(null);
        }
        return res;
    }

    /*
     * This method is used to check the PIN input is validated or not
     */
    public boolean isValidPinCode(EditText edittext) {
        // Required: at least six digits with no upper limit, so 5600011 also passes. Each failure
        // uses its own fixed message and moves focus to the field.
        boolean res = false;
        String text = edittext.getText().toString().trim();

        edittext.setError(null);
        if (text.length() == 0) {
            edittext.setError("Please enter pin code");
            edittext.requestFocus();
        } else if (!Pattern.matches(NumberRegex, text)) {
            edittext.setError("Please enter pin code in valid format");
            edittext.requestFocus();
        } else if (text.length() < 6) {
            edittext.setError("Please enter valid pin code");
            edittext.requestFocus();
        } else {
            res = true;
        }
        return res;
    }

    /*
     * This method is used to check the PIN input is validated or not
     */
    public boolean isValidOutPIN(EditText editText) {
        // Required form of the six-digit check: empty text also fails with invalidgeneral, every
        // failure requests focus, and exactly six digits pass.
        boolean res = false;
        String text = editText.getText().toString().trim();

        editText.setError(null);
        if (text.length() == 0) {
            editText.setError(invalidgeneral);
            editText.requestFocus();
        } else {
            if (hasText(editText)) {
                if (!Pattern.matches(NumberRegex, text)) {
                    editText.setError(invalidgeneral);
                    editText.requestFocus();
                } else if (!(text.length() == 6)) {
                    editText.setError(invalidgeneral);
                    editText.requestFocus();
                } else {
                    res = true;
                }
            } else {
                res = true;
            }
        }
        return res;
    }

    /*
     * This method is used to check the State Spinner and requires to check the particular state of spinner selected
     */
    public boolean isValidState(Spinner stateSpinner) {
        boolean res = true;
        // Compares the selected item's text with the placeholder "Select State", ignoring case;
        // the Toast is shown through the application context.
        if (stateSpinner.getSelectedItem().toString().equalsIgnoreCase("Select State")) {
            Toast.makeText(getApplicationContext(), "Please select state.", Toast.LENGTH_LONG).show();
            res = false;
        }
        return res;
    }

    /*
     * This method is used to check the City From Spinner or not
     */
    public boolean isValidCity(Spinner citySpinner, EditText cityEditText) {
        boolean res = false;
        // Which view is checked depends on which one is INVISIBLE. A hidden EditText means the
        // spinner must not show "Select City"; a hidden spinner means the EditText must have text.
        // If neither is INVISIBLE, for example when one is GONE, the method returns true without
        // checking.
        if (cityEditText.getVisibility() == View.INVISIBLE && citySpinner.getSelectedItem().toString().equalsIgnoreCase("Select City")) {
            Toast.makeText(getApplicationContext(), "Please select city.", Toast.LENGTH_LONG).show();
        } else if (citySpinner.getVisibility() == View.INVISIBLE && cityEditText.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), "Please Enter City.", Toast.LENGTH_LONG).show();
            cityEditText.setError(invalidgeneral);
            cityEditText.requestFocus();
        } else {
            res = true;
        }
        return res;
    }


    /*
     * This method is used to Validate Father Name
     */
    public boolean isValidFatherName(EditText editText) {
        // Required; letters, dots and spaces only, so initials with dots pass but digits or
        // hyphens fail with errorName.
        boolean res = false;
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (hasText(editText)) {
            if (!Pattern.matches(NameRegex, text)) {
                editText.setError(errorName);
                res = false;
            } else {
                res = true;
            }
        } else {
            editText.setError(requiredMsg);
            res = false;
        }
        return res;
    }


    /*
     * This method is used to Validate Bank Name
     */
    public boolean isValidBankName(EditText editText) {
        // Same rule as isValidFatherName but with errorBankName, so a name containing & or digits
        // fails.
        boolean res = false;
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (hasText(editText)) {
            if (!Pattern.matches(NameRegex, text)) {
                editText.setError(errorBankName);
                res = false;
            } else {
                res = true;
            }
        } else {
            editText.setError(requiredMsg);
            res = false;
        }
        return res;
    }

    /*
     * This method is used to Validate Agent Name
     */
    public boolean isValidAgentName(EditText editText) {
        // Letters only, so unlike NameRegex a space or dot fails and a two-word name is refused.
        boolean res = false;
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (hasText(editText)) {
            if (!Pattern.matches(agentName, text)) {
                editText.setError(errorName);
                res = false;
            } else {
                res = true;
            }
        } else {
            editText.setError(requiredMsg);
            res = false;
        }
        return res;
    }

    /*
     * This method is used to Validate Alpha Numeric Number
     */
    public boolean isValidAlphaNumeric(EditText editText) {
        // Required; letters and digits only, so any space or punctuation fails with
        // invalidgeneral.
        boolean res = false;
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (hasText(editText)) {
            if (!Pattern.matches(alphaNumericRegex, text)) {
                editText.setError(invalidgeneral);
                res = false;
            } else {
                res = true;
            }
        } else {
            editText.setError(requiredMsg);
            res = false;
        }
        return res;
    }

    /*
     * This method is used to Validate the optional profession as alpha numeric
     */
    public boolean isValidprofession(EditText editText) {
        // Optional: empty text passes; otherwise letters and digits only, so a value with a space
        // fails.
        boolean res = true;
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (text.length() != 0) {
            if (hasText(editText)) {
                if (!Pattern.matches(alphaNumericRegex, text)) {
                    editText.setError(invalidgeneral);
                    res = false;
                } else {
                    res = true;
                }
                return res;
            }
        } else {
            editText.setError(null);
        }
        return res;
    }

    public boolean isValidInput(EditText editText) {
        // Same optional rule as isValidprofession, using the Input pattern, which has the same
        // character set, but with a fixed message.
        boolean res = true;
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (text.length() != 0) {
            if (hasText(editText)) {
                if (!Pattern.matches(Input, text)) {
                    editText.setError("Please input correct value");
                    res = false;
                } else {
                    res = true;
                }
                return res;
            }
        } else {
            editText.setError(null);
        }
        return res;
    }

    /*
     * This method is used to Validate Address
     */
    public boolean isValidAdress(EditText editText) {
        // Required: empty text gets invalidgeneral and focus; otherwise every character must be in
        // checkAddress.
        boolean res = false;
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (text.length() == 0) {
            editText.setError(invalidgeneral);
            editText.requestFocus();
        } else {
            if (hasText(editText)) {
                if (!Pattern.matches(checkAddress, text)) {
                    editText.setError(invalidgeneral);
                } else {
                    res = true;
                }
            } else {
                res = true;
            }
        }
        return res;
    }

    public boolean isValidUPC(EditText editText) {
        boolean res = false;
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (hasText(editText)) {
            // The first letter picks the pattern. Text starting with C or c must match
            // Corporate_UPC and is never tried against Indivisul_UPC, so CA2345678 fails even
            // though it fits the individual pattern.
            if (text.startsWith("C") || text.startsWith("c")) {
                if (!Pattern.matches(Corporate_UPC, text)) {
                    editText.setError(errorUpc);
                    res = false;
                } else {
                    res = true;
                }
            } else if (!Pattern.matches(Indivisul_UPC, text)) {
                editText.setError(errorUpc);
                res = false;
            } else {
                res = true;
            }

        } else {
            editText.setError(requiredMsg);
            res = false;
        }
        return res;
    }

    public boolean isValidUPCPostpaid(EditText editText) {
        boolean res = false;
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (hasText(editText)) {
            // Required and must match postpaid_UPC, eight characters in total, for example
            // AB12345Z; there is no corporate branch here.
            if (!Pattern.matches(postpaid_UPC, text)) {
                editText.setError(errorUpc);
                res = false;
            } else {
                res = true;
            }

        } else {
            editText.setError(requiredMsg);
            res = false;
        }
        return res;
    }


    /*
     * This method is used to check that a value has been entered
     */
    public boolean isValidvalue(EditText editText) {
        boolean res = false;
        // Only presence is checked; any non-empty text passes.
        if (hasText(editText)) {
            res = true;

        } else {
            editText.setError(requiredMsg);
            res = false;
        }
        return res;
    }

    /*
     * This method is used to Validate the SIM number length for the retailer's connection type
     */
    public boolean isValidSimNo(EditText editText) {
        boolean res = false;

        String text = editText.getText().toString().trim();
        editText.setError(null);

        // The result depends on the stored retailer: Prepaid needs exactly five characters and
        // Postpaid exactly twenty. With no retailer, or any other connection type, it returns
        // false and sets no error.
        if (registerDBHelper.isRetailerExist()) {
            if (registerDBHelper.getUser().getConnType().equals("Prepaid")) {
                if (text.length() == 5) {
                    // Writes the trimmed text back, so the field holds exactly what was checked.
                    editText.setText(text);
                    res = true;
                } else {
                    editText.setError("Please enter SIM number");
                    res = false;
                }

            } else if (registerDBHelper.getUser().getConnType().equals("Postpaid")) {
                if (text.length() == 20) {
                    editText.setText(text);
                    res = true;
                } else {
                    editText.setError("Please enter 20 digits SIM number");
                    res = false;
                }
            }
        }
        return res;
    }

    /*
     * This method is used to check the 20 digit SIM number length.
     */
    public boolean isValid20DigitSimNum(EditText editText) {
        boolean res = false;
        String text = editText.getText().toString().trim();
        if (!hasText(editText)) {
            editText.setError(requiredMsg);
            res = false;
        } else if (text.length() < 20) {
            editText.setError(errorPhone);
            res = false;
        } else {
            res = true;
        }
        return res;
    }

    /*
     * This method is used to check the CheckBox is checked or not
     */
    public boolean isChecked(CheckBox checkBox) {
        boolean res = false;
        boolean val = checkBox.isChecked();
        checkBox.setError(null);
        // When unchecked, the required message is set on the CheckBox itself.
        if (!val) {
            checkBox.setError(requiredMsg);
            res = false;
        } else {
            res = true;
        }
        return res;
    }


    /*
     * This method is used to check the CEF number length and alpha numeric format.
     */
    public boolean isValidCEFNo(EditText editText) {
        boolean res = false;
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (!hasText(editText)) {
            editText.setError(requiredMsg);
        } else if (text.length() < 6 || text.length() > 20) {
            Log.d("DEBUG", "text.length() < 20");
            editText.setError("Please enter valid CEF number");
        } else if (!Pattern.matches(alphaNumericRegex, text)) {
            Log.d("DEBUG", "Pattern not matches");
            editText.setError("Please enter valid CEF number");
        } else {
            res = true;
        }
        return res;
    }

    public boolean isValidSRDetails(EditText editText) {
        boolean res = false;
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (hasText(editText)) {
            // Required; letters, digits and spaces only.
            if (!Pattern.matches(srDetail, text)) {
                editText.setError(invalidgeneral);
                res = false;
            } else {
                res = true;
            }
        } else {
            editText.setError(requiredMsg);
            res = false;
        }
        return res;
    }

    /*
        * This method is used to check that a required vanity value has been entered.
        */
    public boolean isValidVanityvalue(EditText editText, boolean required) {
        boolean res = false;
        editText.setError(null);
        // Checks presence only, and only when required is true; when it is false any text, even
        // empty, passes.
        if (required && !hasText(editText)) {
            editText.setError(requiredMsg);
            res = false;
        } else {
            res = true;
        }
        return res;
    }

    public boolean isValidNewInput(EditText editText) {
        boolean res = true;
        String text = editText.getText().toString().trim();
        editText.setError(null);

        // Needs at least twenty characters after trimming, with no character check; empty text
        // gets this fixed message rather than requiredMsg.
        if (text.length() < 20) {
            editText.setError("Please input correct value");
            res = false;
        } else {
            res = true;
        }

        return res;
    }


    /*
     * This method is used to check the 5 digit SIM number length.
     */
    public boolean isValid5DigitSimNum(EditText editText) {
        boolean res = false;
        String text = editText.getText().toString().trim();
        if (!hasText(editText)) {
            editText.setError(requiredMsg);
            res = false;
        } else if (text.length() < 5) {
            editText.setError(errorSIM);
            res = false;
        } else {
            res = true;
        }
        return res;
    }
}

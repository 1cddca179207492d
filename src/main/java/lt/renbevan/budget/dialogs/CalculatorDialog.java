/*
 * Full-screen calculator that builds an arithmetic formula from keypad taps and reports a result
 * to a CalculatorListener. Every keypad child sends its clicks to onClick, which maps the button
 * id to a character for onFormulaChanged or handles '=' and Done itself. onFormulaChanged clears,
 * deletes or appends, appending only after isValidChar and isValidDecimal check the new character
 * against the end of the formula. '=' evaluates the formula with mXparser into mResult, and Done
 * passes mResult to the listener and closes.
 */
package lt.renbevan.budget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lt.renbevan.budget.R;
import lt.renbevan.budget.intefaces.CalculatorListener;

import org.mariuszgromada.math.mxparser.Expression;

import static java.lang.Character.isDigit;
import static java.lang.Character.isWhitespace;

public class CalculatorDialog extends Dialog implements View.OnClickListener {

    private CalculatorListener mCalculatorListener;
    private TextView mTxtFormula;
    private TextView mTxtResult;
    /**
     * Formula as typed, shown in the upper text view and evaluated on '='.
     */
    private String mFormulaSting = "";
    /**
     * Value from the last '=' press; Done reports this, so characters typed after the last '=' are
     * not included.
     */
    private double mResult = 0d;

    public CalculatorDialog(@NonNull Context context, CalculatorListener calculatorListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        mCalculatorListener = calculatorListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_calculator);
        mTxtFormula = findViewById(R.id.txt_formula);
        mTxtResult = findViewById(R.id.txt_result);
        GridLayout glNumpad = findViewById(R.id.gl_keypad);
        // Each child of the grid gets the same listener, so any new key needs a matching case in
        // onClick.
        int count = glNumpad.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = glNumpad.getChildAt(i);
            child.setOnClickListener(this);
        }
        displayData();
    }

    private void displayData() {
        mTxtFormula.setText(mFormulaSting);
        mTxtResult.setText(String.valueOf(mResult));
    }

    private void onFormulaChanged(char newChar) {
        // The clear key sends a space, which empties the formula and resets the result.
        if (isWhitespace(newChar)) {
            mFormulaSting = "";
            mResult = 0d;
        } else if (newChar == '<') { //backspace
            // A one-character formula becomes empty, and backspace on an empty one changes
            // nothing.
            mFormulaSting = (mFormulaSting.length() > 1) ? removeLastChar(mFormulaSting) : "";
        } else {
            if (isValidChar(newChar)) {
                mFormulaSting += newChar;
            }
        }
        displayData();
    }

    private double eval() {
        Expression expression = new Expression(mFormulaSting);
        return expression.calculate();
    }

    private boolean isValidChar(char newChar) {
        boolean result = false;
        // An empty formula may only start with a digit or a minus sign.
        if (mFormulaSting.length() == 0) {
            if (isDigit(newChar)) {
                result = true;
            } else {
                if (newChar == '-') {
                    result = true;
                }
            }
        } else {
            char charBefore = mFormulaSting.charAt(mFormulaSting.length() - 1);

            // A '.' or a second '%' is refused too, so "5%" accepts '+' but not '3'.
            if (charBefore == '%') { //no numbers after percentage
                if (newChar == '.' || newChar == '%' || isDigit(newChar)) {
                    result = false;
                } else {
                    result = true;
                }
            } else if (!isDigit(newChar)) { //one decimal point
                // The new character is '.', '%' or an operator here; it is refused after '.' or
                // any operator, so "5+" refuses '*' and '.'. Otherwise it goes to isValidDecimal.
                if (charBefore == '.' || charBefore == '+' || charBefore == '-' || charBefore == '*' || charBefore == '/') {
                    result = false;
                } else {
                    result = isValidDecimal(newChar);
                }
            } else if (isDigit(newChar) || newChar == '.') {
                // Only digits reach this branch, since '.' is caught above.
                result = isValidDecimal(newChar);
            }
        }
        return result;
    }

    /**
     * Counts decimal points in the trailing number, including the new character, scanning back
     * until it meets a character that is neither a digit nor '.'. E.g. "3.5" with '.' counts 2 and
     * is refused; "3.5+2" with '.' stops at '+', counts 1 and is accepted.
     */
    private boolean isValidDecimal(char newChar) {
        int decimalCount = 0;
        if(newChar == '.') decimalCount++;
        for (int i = mFormulaSting.length() - 1; i > 0; i--) {
            char digitChar = mFormulaSting.charAt(i);
            if (digitChar == '.') {
                decimalCount++;
            }else{
                if(!isDigit(digitChar)){
                    break;
                }
            }
        }
        return (decimalCount > 1) ? false : true;
    }


    private String removeLastChar(String str) {
        return str.substring(0, str.length() - 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done:
                mCalculatorListener.onCalculationComplete(mResult);
                dismiss();
                break;
            case R.id.num_0:
                onFormulaChanged('0');
                break;
            case R.id.num_1:
                onFormulaChanged('1');
                break;
            case R.id.num_2:
                onFormulaChanged('2');
                break;
            case R.id.num_3:
                onFormulaChanged('3');
                break;
            case R.id.num_4:
                onFormulaChanged('4');
                break;
            case R.id.num_5:
                onFormulaChanged('5');
                break;
            case R.id.num_6:
                onFormulaChanged('6');
                break;
            case R.id.num_7:
                onFormulaChanged('7');
                break;
            case R.id.num_8:
                onFormulaChanged('8');
                break;
            case R.id.num_9:
                onFormulaChanged('9');
                break;
            case R.id.num_separator:
                onFormulaChanged('.');
                break;
            case R.id.op_addition:
                onFormulaChanged('+');
                break;
            case R.id.op_backspace:
                onFormulaChanged('<');
                break;
            case R.id.op_clear:
                onFormulaChanged(' ');
                break;
            case R.id.op_divide:
                onFormulaChanged('/');
                break;
            case R.id.op_equals:
                // mResult takes whatever mXparser returns, including NaN for a formula it can't
                // evaluate, and that value is then displayed.
                mResult = eval();
                // The result becomes the new formula, e.g. 7.0 gives "7.0", so typing continues
                // from it. An incomplete formula gives no number and stays as typed.
                if (!Double.isNaN(mResult)) {
                    mFormulaSting = String.valueOf(mResult);
                }
                displayData();
                break;
            case R.id.op_multiply:
                onFormulaChanged('*');
                break;
            case R.id.op_percentage:
                onFormulaChanged('%');
                break;
            case R.id.op_subtract:
                onFormulaChanged('-');
                break;
        }
    }
}

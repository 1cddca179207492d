/*
 * One line of a purchase document: an amount booked against a budget element, with a status
 * telling how the line was created. It is Parcelable so PurchaseDoc can carry its elements as a
 * typed list, and Cloneable for field-by-field copies.
 */
package lt.renbevan.budget.models;

import android.os.Parcel;
import android.os.Parcelable;

import lt.renbevan.budget.constants.Statuses;
import lt.renbevan.budget.utils.Utils;

public class PurchaseElement implements Parcelable, Cloneable {
    private String docId;
    private double amount;
    private String budgetElementName;
    private int budgetElementId;
    private int status;

    public PurchaseElement(String docId) {
        this.docId = docId;
        // Status depends on the constructor: NEW here, FROM_DB in the full constructor and 0 in
        // the amount/id constructor.
        status = Statuses.NEW;
    }

    /**
     * Used by ObjectParser for items from the web service; docId and budgetElementName stay null
     * and status stays 0.
     */
    public PurchaseElement(double amount, int budgetElementId) {
        this.amount = amount;
        this.budgetElementId = budgetElementId;
    }

    public PurchaseElement(String docId, double amount, String budgetElementName, int budgetElementId) {
        this.docId = docId;
        this.amount = amount;
        this.budgetElementName = budgetElementName;
        this.budgetElementId = budgetElementId;
        status = Statuses.FROM_DB;
    }

    /**
     * Field order must match writeToParcel exactly, or later values are read into the wrong
     * fields.
     */
    protected PurchaseElement(Parcel in) {
        docId = in.readString();
        amount = in.readDouble();
        budgetElementName = in.readString();
        budgetElementId = in.readInt();
        status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(docId);
        dest.writeDouble(amount);
        dest.writeString(budgetElementName);
        dest.writeInt(budgetElementId);
        dest.writeInt(status);
    }

    public static final Creator<PurchaseElement> CREATOR = new Creator<PurchaseElement>() {
        @Override
        public PurchaseElement createFromParcel(Parcel in) {
            return new PurchaseElement(in);
        }

        @Override
        public PurchaseElement[] newArray(int size) {
            return new PurchaseElement[size];
        }
    };

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * Amount has only a String setter, which stores the result of Utils.roundCurrency; a numeric
     * amount can be set only through a constructor or the Parcel.
     */
    public void setAmount(String amount) {
        this.amount = Utils.roundCurrency(amount);
    }

    public String getBudgetElementName() {
        return budgetElementName;
    }

    public void setBudgetElementName(String budgetElementName) {
        this.budgetElementName = budgetElementName;
    }

    public int getBudgetElementId() {
        return budgetElementId;
    }

    public void setBudgetElementId(int budgetElementId) {
        this.budgetElementId = budgetElementId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * super.clone copies fields one by one; every field is a primitive or an immutable String, so
     * the copy shares no mutable state with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

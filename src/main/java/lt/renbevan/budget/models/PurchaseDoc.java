/*
 * Describes a purchase receipt, with header fields plus its list of PurchaseElement lines, and can
 * be passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must write and read the same fields in the same order, with the element list last, read back
 * through PurchaseElement.CREATOR. ObjectParser builds instances from web-service JSON and sets
 * the receipt amount to the sum of the parsed element amounts.
 */
package lt.renbevan.budget.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import lt.renbevan.budget.utils.Utils;

public class PurchaseDoc implements Parcelable {
    private String id;
    private String budgetObjectId;
    private String docNo;
    private String sellerName;
    private String date;
    private String note;
    private double receiptAmount;
    private int snapshotId;
    private int status;
    /**
     * Starts as an empty list, so a doc made with the no-arg or id-only constructor can be
     * iterated without a null check; setPurchaseElements can still replace it with any list, null
     * included.
     */
    private List<PurchaseElement> purchaseElements = new ArrayList<>();

    public PurchaseDoc() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later value. The typed list read replaces the initial empty list.
     */
    protected PurchaseDoc(Parcel in) {
        id = in.readString();
        budgetObjectId = in.readString();
        docNo = in.readString();
        sellerName = in.readString();
        date = in.readString();
        note = in.readString();
        receiptAmount = in.readDouble();
        snapshotId = in.readInt();
        status = in.readInt();
        purchaseElements = in.createTypedArrayList(PurchaseElement.CREATOR);
    }

    public static final Creator<PurchaseDoc> CREATOR = new Creator<PurchaseDoc>() {
        @Override
        public PurchaseDoc createFromParcel(Parcel in) {
            return new PurchaseDoc(in);
        }

        @Override
        public PurchaseDoc[] newArray(int size) {
            return new PurchaseDoc[size];
        }
    };

    /**
     * Only the id is set; the element list stays empty and the numeric fields stay zero.
     */
    public PurchaseDoc(String id) {
        this.id = id;
    }

    /**
     * This constructor takes no docNo, so it stays null until setDocNo is called, and the element
     * list starts empty.
     */
    public PurchaseDoc(String id, String budgetObjectId, String sellerName, String date, String note,
                       double receiptAmount, int snapshotId, int status) {
        this.id = id;
        this.budgetObjectId = budgetObjectId;
        this.sellerName = sellerName;
        this.date = date;
        this.note = note;
        this.receiptAmount = receiptAmount;
        this.snapshotId = snapshotId;
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(budgetObjectId);
        dest.writeString(docNo);
        dest.writeString(sellerName);
        dest.writeString(date);
        dest.writeString(note);
        dest.writeDouble(receiptAmount);
        dest.writeInt(snapshotId);
        dest.writeInt(status);
        // Written last, matching the createTypedArrayList call at the end of the Parcel
        // constructor.
        dest.writeTypedList(purchaseElements);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBudgetObjectId() {
        return budgetObjectId;
    }

    public void setBudgetObjectId(String budgetObjectId) {
        this.budgetObjectId = budgetObjectId;
    }

    public String getDocNo() {
        return docNo;
    }

    public void setDocNo(String docNo) {
        this.docNo = docNo;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public double getReceiptAmount() {
        return receiptAmount;
    }

    /**
     * The string form stores whatever Utils.roundCurrency returns for the text, while the double
     * overload below stores its value as given.
     */
    public void setReceiptAmount(String receiptAmount) {
        this.receiptAmount = Utils.roundCurrency(receiptAmount);
    }

    public void setReceiptAmount(double receiptAmount) {
        this.receiptAmount = receiptAmount;
    }

    public int getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(int snapshotId) {
        this.snapshotId = snapshotId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the field itself, not a copy, so edits by the caller change this doc's elements.
     */
    public List<PurchaseElement> getPurchaseElements() {
        return purchaseElements;
    }

    public void setPurchaseElements(List<PurchaseElement> purchaseElements) {
        this.purchaseElements = purchaseElements;
    }
}

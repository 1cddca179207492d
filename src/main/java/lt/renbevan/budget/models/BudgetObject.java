package lt.renbevan.budget.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Budget object (e.g. a household or a project) that purchase documents and budget amounts belong
 * to; Parcelable so it can travel in Bundles. isMain is 1 for the object the lists show.
 */
public class BudgetObject implements Parcelable {
    private String id;
    private String name;
    private int isMain;

    public BudgetObject(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public BudgetObject(String id, String name, int isMain) {
        this.id = id;
        this.name = name;
        this.isMain = isMain;
    }

    /**
     * Read order must match writeToParcel exactly.
     */
    protected BudgetObject(Parcel in) {
        id = in.readString();
        name = in.readString();
        isMain = in.readInt();
    }

    public static final Creator<BudgetObject> CREATOR = new Creator<BudgetObject>() {
        @Override
        public BudgetObject createFromParcel(Parcel in) {
            return new BudgetObject(in);
        }

        @Override
        public BudgetObject[] newArray(int size) {
            return new BudgetObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(isMain);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIsMain() {
        return isMain;
    }

    public void setIsMain(int isMain) {
        this.isMain = isMain;
    }
}

/*
 * Shows a full-screen month view of spending for one budget object as two charts: a horizontal bar
 * per group with that group's summed spending, and a pie comparing the total budget with what was
 * spent. onDateSet is the single entry point for loading data: onCreateView calls it with today's
 * date, and the month picker calls it again with the chosen month. It reads graph rows from
 * BudgetDBAdapter and passes them to checkGraphData, which either shows and builds both charts or
 * hides them behind a message. The budget object arrives through the fragment arguments set in
 * newInstance.
 */
package lt.renbevan.budget.dialogs;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lt.renbevan.budget.R;
import lt.renbevan.budget.models.BudgetObject;
import lt.renbevan.budget.models.GraphData;
import lt.renbevan.budget.types.DateType;
import lt.renbevan.budget.utils.BudgetDBAdapter;
import lt.renbevan.budget.utils.Utils;

@SuppressWarnings("ConstantConditions")
public class BudgetGraphDialog extends DialogFragment  implements DatePickerDialog.OnDateSetListener{

    protected PieChart mBudgetChart;
    protected HorizontalBarChart mCatChart;
    private TextView mTxtDate;
    private TextView mTxtBudgetGraphTitle;
    private TextView mTxtCategoryGraphTitle;

    private TextView mTxtMessage;

    /**
     * Budget object whose spending is charted; it is read from the arguments in onCreate and
     * passed to every database query.
     */
    private BudgetObject mBudgetObject;


    /**
     * Stores the budget object under "budget_object", the key onCreate reads back, so the dialog
     * must be created here rather than with the bare constructor.
     */
    public static BudgetGraphDialog newInstance(BudgetObject budgetObject){
        BudgetGraphDialog budgetGraphDialog = new BudgetGraphDialog();
        Bundle args = new Bundle();
        args.putParcelable("budget_object", budgetObject);
        budgetGraphDialog.setArguments(args);
        return budgetGraphDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is created, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        mBudgetObject = getArguments().getParcelable("budget_object");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_budget_graph, container, false);
        mTxtMessage = rootView.findViewById(R.id.txt_message);
        mCatChart = rootView.findViewById(R.id.chart_category);
        mBudgetChart = rootView.findViewById(R.id.chart_budget);
        mTxtDate = rootView.findViewById(R.id.txt_date);
        mTxtBudgetGraphTitle = rootView.findViewById(R.id.txt_budget_graph_title);
        mTxtCategoryGraphTitle = rootView.findViewById(R.id.txt_category_graph_title);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // This dialog is passed as the OnDateSetListener of the month picker.
        mTxtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDatePickerDialog customDatePickerDialog = new CustomDatePickerDialog();
                customDatePickerDialog.showYearMonthDatePicker(getActivity(), BudgetGraphDialog.this);
            }
        });
        // Loads the current month before the view is returned; onDateSet never reads the null
        // picker.
        Calendar calendar = Calendar.getInstance();
        onDateSet(null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return rootView;
    }


    private void checkGraphData(List<GraphData> graphData){
        // A null or empty list hides both charts and their titles and shows the message view
        // instead.
        if(graphData != null && graphData.size() != 0){
            mTxtBudgetGraphTitle.setVisibility(View.VISIBLE);
            mTxtCategoryGraphTitle.setVisibility(View.VISIBLE);
            mCatChart.setVisibility(View.VISIBLE);
            mBudgetChart.setVisibility(View.VISIBLE);
            mTxtMessage.setVisibility(View.GONE);
            initCategoryChart(graphData);
            initPieChart(graphData);
        }else{
            mCatChart.setVisibility(View.GONE);
            mBudgetChart.setVisibility(View.GONE);
            mTxtMessage.setVisibility(View.VISIBLE);
            mTxtBudgetGraphTitle.setVisibility(View.GONE);
            mTxtCategoryGraphTitle.setVisibility(View.GONE);
        }
    }

    private void initCategoryChart(List<GraphData> graphData){
        HashMap<String, Double> groupSpending = getGroupSpending(graphData);
        mCatChart.setDrawBarShadow(false);
        mCatChart.setDrawValueAboveBar(true);
        // Leaves room at the right for the values drawn past the ends of the bars.
        mCatChart.setExtraRightOffset(30f);
        mCatChart.setTouchEnabled(false);
        mCatChart.setPinchZoom(false);
        mCatChart.setDoubleTapToZoomEnabled(false);
        mCatChart.setDescription(null);
        mCatChart.getLegend().setEnabled(false);
        mCatChart.setFitBars(true);
        mCatChart.animateY(2500);
        mCatChart.setDrawGridBackground(false);

        XAxis xl = mCatChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(true);
        xl.setDrawGridLines(false);
        // Granularity 10 matches the spacing of 10 between bars in setBarData, so axis labels fall
        // only on bar positions.
        xl.setGranularity(10f);
        xl.setDrawLabels(true);

        YAxis yl = mCatChart.getAxisLeft();
        yl.setDrawAxisLine(true);
        yl.setDrawGridLines(true);
        // Both value axes start at zero, so every bar is drawn from a common baseline.
        yl.setAxisMinimum(0f);
        yl.setDrawLabels(false);

        YAxis yr = mCatChart.getAxisRight();
        yr.setDrawAxisLine(true);
        yr.setDrawGridLines(false);
        yr.setAxisMinimum(0f);
        setBarData(groupSpending);
    }

    /**
     * Sums spending per group name, so rows with the same group collapse into one bar; e.g. rows
     * (Food, 30) and (Food, 20) give Food = 50.
     */
    private HashMap<String, Double> getGroupSpending(List<GraphData> graphData){
        HashMap<String, Double> spendingHashMap = new HashMap<>();
        for(GraphData data : graphData){
            if(spendingHashMap.containsKey(data.getGroupName())){
                spendingHashMap.put(data.getGroupName(), spendingHashMap.get(data.getGroupName()) + data.getSpentAmount());
            }else{
                spendingHashMap.put(data.getGroupName(), data.getSpentAmount());
            }
        }
        return spendingHashMap;
    }

    private void setBarData(HashMap<String, Double> groupSpending) {
        // Bars sit at x = 0, 10, 20, ... in HashMap iteration order, so their order is not sorted;
        // the bar width of 9 set below leaves a gap of 1 between bars.
        float start = 10f;
        ArrayList<BarEntry> yAxisValues = new ArrayList<>();
        final ArrayList<String> xLabels = new ArrayList<>();
        Iterator it = groupSpending.entrySet().iterator();
        int i = 0;
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            String key = (String)pair.getKey();
            Double value = (Double)pair.getValue();
            yAxisValues.add(new BarEntry(start * i++, value.floatValue(), key));
            xLabels.add(key);
        }
        mCatChart.getXAxis().setLabelCount(xLabels.size());
        mCatChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Maps an axis position back to its group name: x = 20 gives index 2, the third
                // label.
                return xLabels.get((int)value / 10);
            }
        });
        // A chart that already holds data only gets new values; the data set, colour and value
        // formatter from the first build stay in place.
        if (mCatChart.getData() != null &&
                mCatChart.getData().getDataSetCount() > 0) {
            BarDataSet barDataSet = (BarDataSet) mCatChart.getData().getDataSetByIndex(0);
            barDataSet.setValues(yAxisValues);
            mCatChart.getData().notifyDataChanged();
            mCatChart.notifyDataSetChanged();
        } else {
            BarDataSet barDataSet = new BarDataSet(yAxisValues, null);
            barDataSet.setColor(ContextCompat.getColor(getActivity(), R.color.graph_color_yellow));
            barDataSet.setValueFormatter(new BarGraphValueFormatter());
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(barDataSet);
            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setBarWidth(9f);
            mCatChart.setData(data);
        }
    }

    public class BarGraphValueFormatter implements IValueFormatter {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Each bar value is shown through the format_currency string, with the float value as
            // its argument.
            return getString(R.string.format_currency, value);
        }
    }



    /**
     * Budget is counted once per group, from the first row seen for it, while spending is summed
     * over all rows. E.g. rows (A, budget 100, spent 30), (A, 100, 20) and (B, 50, 60) give budget
     * 150, spent 110 and remaining 40. The three results are keyed by resource strings, which
     * setPieData reads back with the same keys.
     */
    private HashMap<String, Double> getBudgetSpending(List<GraphData> graphData){
        HashMap<String, Double> spendingHashMap = new HashMap<>();
        double totalBudget = 0;
        double totalSpent = 0;
        List<String> addedGroups = new ArrayList<>();
        for(GraphData data : graphData){
            if(!addedGroups.contains(data.getGroupName())){
                totalBudget += data.getBudgetAmount();
                addedGroups.add(data.getGroupName());
            }
            totalSpent += data.getSpentAmount();
        }
        double remaining = totalBudget - totalSpent;

        spendingHashMap.put(getString(R.string.key_budget), totalBudget);
        spendingHashMap.put(getString(R.string.key_spent), totalSpent);
        spendingHashMap.put(getString(R.string.key_remaining), remaining);
        return spendingHashMap;
    }

    private void initPieChart(List<GraphData> graphData){
        // Values would be drawn as percentages, but setPieData turns value drawing off, so only
        // the slice labels appear.
        mBudgetChart.setUsePercentValues(true);
        mBudgetChart.getDescription().setEnabled(false);
        mBudgetChart.setExtraOffsets(5, 10, 5, 5);
        mBudgetChart.setDragDecelerationFrictionCoef(0.95f);
        mBudgetChart.setDrawHoleEnabled(true);
        mBudgetChart.setHoleColor(Color.WHITE);
        mBudgetChart.getLegend().setEnabled(false);
        mBudgetChart.setTransparentCircleColor(Color.WHITE);
        mBudgetChart.setTransparentCircleAlpha(110);
        mBudgetChart.setHoleRadius(50f);
        mBudgetChart.setTransparentCircleRadius(60f);
        mBudgetChart.setDrawCenterText(true);
        mBudgetChart.setRotationAngle(0);
        mBudgetChart.setRotationEnabled(true);
        mBudgetChart.setHighlightPerTapEnabled(true);
        mBudgetChart.setEntryLabelColor(Color.BLACK);
        mBudgetChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        setPieData(graphData);
    }

    private void setPieData(List<GraphData> graphData) {
        HashMap<String, Double> budgetSpending = getBudgetSpending(graphData);

        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        Double remaining = budgetSpending.get(getString(R.string.key_remaining));
        Double budget = budgetSpending.get(getString(R.string.key_budget));
        Double spent = budgetSpending.get(getString(R.string.key_spent));
        // The budget total is shown in the title above the pie, whichever branch follows.
        mTxtBudgetGraphTitle.setText(getString(R.string.format_budget, budget));
        // With no budget there is nothing to compare against, so the pie is a single slice for
        // what was spent.
        if(budget == 0) {
            entries.add(new PieEntry(spent.floatValue(), getString(R.string.format_spent, spent)));
            colors.add(ContextCompat.getColor(getActivity(), R.color.graph_color_yellow));
        }else if(remaining > 0) {
            // Under budget: a green slice for what is left beside a yellow one for what was spent;
            // e.g. budget 150 and spent 110 give slices of 40 and 110.
            entries.add(new PieEntry(remaining.floatValue(), getString(R.string.format_remaining, remaining)));
            entries.add(new PieEntry(spent.floatValue(), getString(R.string.format_spent, spent)));
            colors.add(Color.GREEN);
            colors.add(ContextCompat.getColor(getActivity(), R.color.graph_color_yellow));
        }else if(remaining <= 0){
            // Spent up to or past the budget: the overspend is drawn as a red slice of its
            // absolute size, while its label keeps the sign; e.g. budget 100 and spent 130 give
            // slices of 30 and 130, with remaining labelled -30.
            entries.add(new PieEntry(Math.abs(remaining.floatValue()), getString(R.string.format_remaining, remaining)));
            entries.add(new PieEntry(spent.floatValue(), getString(R.string.format_spent, spent)));
            colors.add(ContextCompat.getColor(getActivity(), R.color.graph_color_red));
            colors.add(ContextCompat.getColor(getActivity(), R.color.graph_color_yellow));
        }else if (spent == 0){
            entries.add(new PieEntry(spent.floatValue(), getString(R.string.format_remaining, remaining)));
            colors.add(ContextCompat.getColor(getActivity(), R.color.graph_color_green));
        }
        // Colors pair with entries by position, so each branch adds one color per entry, in the
        // same order.
        PieDataSet dataSet = new PieDataSet(entries, null);
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setDrawValues(false);
        // Unlike the bar chart, the pie gets a fresh data object on every load.
        mBudgetChart.setData(data);

        // Clears any slice highlighted by a tap before the chart is redrawn with the new data.
        mBudgetChart.highlightValues(null);
        mBudgetChart.invalidate();
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // One date string, built at year-month precision, serves both the label and the query.
        String date = Utils.getDatePickerDateString(year, month, dayOfMonth, DateType.YearMonth);
        mTxtDate.setText(getString(R.string.format_selected_date, Utils.formatDisplayDate(date, DateType.YearMonth)));
        BudgetDBAdapter dbAdapter = new BudgetDBAdapter(getActivity());
        // A new adapter is created on each call, and rows are fetched for this month and this
        // budget object.
        List<GraphData> graphDataList = dbAdapter.getGraphDataByDate(date, mBudgetObject);
        checkGraphData(graphDataList);
    }
}

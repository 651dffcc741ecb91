/*
 * Full-screen dialog for one statistic code. It marks where each recorded event of that kind
 * happened on a court image, and charts how many occurred on each match date. The constructor
 * picks the title and reads a map from date strings to per-code SparseArrays. It gathers every
 * event into one list for the court and groups the lists by parsed date for the chart. onCreate
 * builds the views and the line chart. Dots are placed only after the court is laid out, because
 * their positions scale with its measured height.
 */
package it.zaldetro.bbscout.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import it.zaldetro.bbscout.R;
import it.zaldetro.bbscout.entita.Statistica;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlayerStatGraph extends Dialog {
    private Activity activity;
    private TextView title;
    private Button close;
    private String titleStat;
    private RelativeLayout statLayout;
    private ImageView court;
    private LineChart lineChart;
    /**
     * Keys are match dates as yyyy-MM-dd strings; each SparseArray maps a statistic code to a
     * collection of Statistica.
     */
    private HashMap<String, SparseArray> partiteStatistiche;
    private ArrayList<Statistica> currentStatistica;
    /**
     * The same events grouped by parsed date; a key whose string fails to parse gets no entry
     * here.
     */
    private HashMap<Date, ArrayList<Statistica>> statDate;
    /**
     * Chart x values are indices into this sorted array, and the axis formatter reads it back to
     * label them.
     */
    private Date[] dates;

    public PlayerStatGraph(Activity activity, int statistica, HashMap<String, SparseArray> partiteStatistiche) {
        super(activity, R.style.ThemeDialog);
        this.activity = activity;
        // Codes 0 to 11 choose the title; any other code leaves titleStat null but still filters
        // events by that code.
        switch (statistica){
            case 0:
                titleStat = this.activity.getString(R.string.freethrows);
                break;
            case 1:
                titleStat = this.activity.getString(R.string.points2);
                break;
            case 2:
                titleStat = this.activity.getString(R.string.points3);
                break;
            case 3:
                titleStat = this.activity.getString(R.string.fouldoneP);
                break;
            case 4:
                titleStat = this.activity.getString(R.string.foulreceivedP);
                break;
            case 5:
                titleStat = this.activity.getString(R.string.stealP);
                break;
            case 6:
                titleStat = this.activity.getString(R.string.turnoverP);
                break;
            case 7:
                titleStat = this.activity.getString(R.string.reboundoffensiveP);
                break;
            case 8:
                titleStat = this.activity.getString(R.string.rebounddefensiveP);
                break;
            case 9:
                titleStat = this.activity.getString(R.string.missedshotft);
                break;
            case 10:
                titleStat = this.activity.getString(R.string.missedshotp2);
                break;
            case 11:
                titleStat = this.activity.getString(R.string.missedshotp3);
                break;
            default:
                break;
        }
        this.partiteStatistiche = partiteStatistiche;
        currentStatistica = new ArrayList<>();
        statDate = new HashMap<>();
        for(Map.Entry entry: this.partiteStatistiche.entrySet()) {
            // Matches with no list for this code are skipped, so they add neither dots nor chart
            // points.
            if(((SparseArray) entry.getValue()).get(statistica) != null) {
                currentStatistica.addAll((Collection) ((SparseArray) entry.getValue()).get(statistica));
                // Events were already added before the date is parsed, so on a ParseException they
                // still appear as court dots but not on the chart.
                try {
                    ((HashMap) statDate).put(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse((String) entry.getKey()), ((SparseArray) entry.getValue()).get(statistica));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.player_stat_graph);
        // Stretches the dialog to the full window instead of wrapping its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        title = findViewById(R.id.text_title);
        title.setText(titleStat);
        close = findViewById(R.id.btn_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        statLayout = findViewById(R.id.stat_layout);
        court = findViewById(R.id.court);
        // The court's size is zero until layout, so sizing and drawing wait for the first layout
        // pass. The listener removes itself so this runs once.
        court.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Ensure you call it only once :
                court.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Here you can get the size :)
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(court.getWidth(), court.getHeight());
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // statLayout takes the court's measured size and is centered in its parent;
                // drawStatistic then positions dots inside it in court pixels.
                statLayout.setLayoutParams(params);

                drawStatistic();
            }
        });

        lineChart = findViewById(R.id.chart);

        lineChart.getDescription().setEnabled(false);


        // HashMap key order is arbitrary, so the dates are copied out and sorted ascending before
        // plotting.
        dates = new Date[statDate.keySet().size()];
        int index = 0;
        for(Date d: statDate.keySet()){
            dates[index] = d;
            index++;
        }
        Arrays.sort(dates);

        // One point per date: x is its index in dates and y is the number of events that day. For
        // example, counts 4, 1 and 3 give points (0,4), (1,1) and (2,3).
        List<Entry> entries = new ArrayList<>();
        float progressive = 0;
        for(Date date: dates){
            entries.add(new Entry(progressive, statDate.get(date).size()));
            progressive++;
        }

        XAxis xAxis = lineChart.getXAxis();
        // Granularity 1 keeps axis labels on whole indices, which the formatter maps to dates.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String result = "";
                // Negative values are printed raw. Without this check, (int) -0.5 truncates to 0
                // and would be labelled with the first date.
                if(value < 0){
                    result = String.valueOf(value);
                }else{
                    try{
                    // Values past the last index, such as 3.0 with three dates, fall into the
                    // catch and are printed raw.
                    result = sdf.format(dates[(int) value]);}
                    catch(ArrayIndexOutOfBoundsException e){
                        result = String.valueOf(value);
                    }
                }
                return result;
            }
        });

        // "Date" is the dataset's legend label.
        LineDataSet dataSet = new LineDataSet(entries, "Date");
        dataSet.setColor(activity.getResources().getColor(R.color.graphRed));
        LineData lineData = new LineData(dataSet);
        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    public void drawStatistic(){
        // Dot size is 38/584 of the court height, so a 1168-pixel court gives 76-pixel dots.
        int width = court.getHeight() * 38 / 584;
        Log.d("STAT LAYOUT", statLayout.getWidth() + " - " + statLayout.getHeight());
        Log.d("COURT", court.getWidth() + " - " + court.getHeight());
        // Clearing first means a repeat call redraws the dots rather than adding duplicates.
        if(statLayout.getChildCount() > 0) {
            statLayout.removeAllViews();
        }
        for(Statistica s: this.currentStatistica) {
            // Each stored point is rescaled by the ratio of the current court height to the height
            // saved with it, using that one ratio for both axes. For example, a point at x 200
            // saved with height 800 lands at x 300 on a 1200-pixel court.
            float x = (s.getX() * court.getHeight()) / s.getHeight();
            float y = (s.getY() * court.getHeight()) / s.getHeight();
            ImageView iw = new ImageView(getContext());
            iw.setMaxWidth(width);
            iw.setMaxHeight(width);
            iw.setAdjustViewBounds(true);
            iw.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iw.setImageResource(R.drawable.reddot);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Left and top margins subtract half the dot size so the dot is centered on (x, y);
            // right and bottom take the rest of statLayout's size. With width 76 and x 300, the
            // left margin is 262.
            param.setMargins((int) x - (width/2), (int) y - (width/2), (int) (statLayout.getWidth() - (x + (width/2))), (int) (statLayout.getHeight() - (y + (width/2))));
            iw.setLayoutParams(param);
            statLayout.addView(iw);
        }
        statLayout.invalidate();
    }

}

/*
 * Loads the Ebbinghaus grid data on a background thread at every resume and passes it to the main
 * thread through a Handler, which swaps in a fresh grid view. A tap on the grid starts another
 * thread that loads the tapped list's rows and posts them back to be shown in a dialog. The
 * Handler is created in onViewCreated, so the load in onResume and every tap find it set. onPause
 * interrupts the load and clears any queued messages.
 */
package com.talnovex.tljs.module.main.data;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.database.helpers.DataVisualizationHelper;
import com.talnovex.tljs.utils.ScreenUtils;
import com.talnovex.tljs.view.EbbinghausView;

import java.util.ArrayList;

/**
 * Data tab: the Ebbinghaus grid of learned and planned lists. Tapping a list opens a dialog with
 * that list's words and their wrong counts; tapping a word there opens its details.
 */
public class DataFragment extends Fragment implements EbbinghausView.EbbinghausListener {
    private EbbinghausView ebbinghausView;
    private Handler handler;
    private Thread initDataThread;
    /**
     * Written by the load thread and read by the handler after message 0, so setDate receives the
     * table from the most recent load.
     */
    private String[][] ebbinghausData;

    public DataFragment() {
    }

    public static DataFragment newInstance() {
        return new DataFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_data, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ebbinghausView = view.findViewById(R.id.data_ebbinghaus_view);
        // The view's listener stays null until this call, and its first drag or tap uses it.
        ebbinghausView.setListener(this);
        initHandler();
    }

    /**
     * Reloaded on every resume, so lists learned in another screen show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Drops results still queued, so nothing touches the views while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Interrupting only sets the thread's flag; the load thread checks it after its query to
        // decide whether to send message 0.
        if (initDataThread != null) {
            initDataThread.interrupt();
            initDataThread = null;
        }
        // A null token removes every queued message and callback, including a dialog result still
        // waiting from a tap.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Message 0 hands the loaded table to the grid; message 1 shows one list's words, with the
     * list number in arg1 and the rows in obj.
     */
    private void initHandler() {
        // myLooper here is the main looper, because onViewCreated runs on the main thread, so
        // handleMessage may touch views.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // The grid reads the settings and word counts once, when it is made, so each
                    // load puts a new one in place of the old.
                    ViewGroup frame = (ViewGroup) ebbinghausView.getParent();
                    frame.removeView(ebbinghausView);
                    ebbinghausView = (EbbinghausView) getLayoutInflater().inflate(R.layout.fragment_bottom_data_grid, frame, false);
                    frame.addView(ebbinghausView);
                    // The fresh view starts without a listener and without data, so it needs both
                    // again.
                    ebbinghausView.setListener(DataFragment.this);
                    ebbinghausView.setDate(ebbinghausData);
                }
                if (msg.what == 1) {
                    showListDialog(msg.arg1, (ArrayList<DataDialogRecyclerViewItem>) msg.obj);
                }
            }
        };
    }

    private void initData() {
        // A new thread per resume; onPause interrupts the previous one before the next resume
        // starts another.
        initDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ebbinghausData = DataVisualizationHelper.getEbbinghausViewData();
                // Skipped when onPause interrupted this thread during the load, so a paused
                // fragment receives no message 0 from it.
                if (!Thread.currentThread().isInterrupted()) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
        initDataThread.start();
    }

    /**
     * position is the 1-based list number of the tapped column.
     */
    @Override
    public void onEbbinghausViewClicked(int position) {
        // A new thread per tap, each sending one message, so every tap opens its own dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DataDialogRecyclerViewItem> items = DataVisualizationHelper.getDialogRecyclerViewItems(position);
                // obtainMessage(what, arg1, arg2, obj) puts 1 in what and the list number in arg1;
                // tapping list 3 gives arg1 3 and the title "List-3 单词错误次数".
                handler.sendMessage(handler.obtainMessage(1, position, 0, items));
            }
        }).start();
    }

    /**
     * The grid pans itself; nothing else on this page follows a drag.
     */
    @Override
    public void onEbbinghausViewMove(Boolean bool) {
    }

    private void showListDialog(int list, ArrayList<DataDialogRecyclerViewItem> items) {
        // getContext() is the host activity, which a dialog needs in order to show its window.
        Dialog dialog = new Dialog(getContext());
        View view = View.inflate(getContext(), R.layout.fragment_bottom_data_dialog, null);
        dialog.setContentView(view);

        TextView title = view.findViewById(R.id.data_dialog_title);
        title.setText("List-" + list + " 单词错误次数");

        RecyclerView recyclerView = view.findViewById(R.id.data_dialog_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter opens a word's details on tap, so it gets the activity's context.
        recyclerView.setAdapter(new DataDialogRecyclerViewAdapter(items, getContext()));

        TextView close = view.findViewById(R.id.data_dialog_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel also dismisses the dialog.
                dialog.cancel();
            }
        });

        // Example of the sizing below: a screen 2340 pixels tall gives a dialog 2340 * 2 / 3 =
        // 1560 pixels tall, with the multiply done before the integer division.
        dialog.show();
        // Sized after show, full width and two thirds of the screen height.
        dialog.getWindow().setLayout(ScreenUtils.screenWidth(getContext()), ScreenUtils.screenHeight(getContext()) * 2 / 3);
    }
}

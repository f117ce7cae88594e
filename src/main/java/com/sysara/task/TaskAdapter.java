/*
 * A RecyclerView adapter that shows each TaskDisplay as a bold line and a plain line, using the
 * task_list_item layout. updateData only swaps the list, so the caller must call
 * notifyDataSetChanged afterwards, as TaskFragment does.
 */
package com.sysara.task;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysara.R;
import com.sysara.rest.model.TaskDisplay;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyBHView> {
    private static final String LOG_TAG = TaskAdapter.class.getName();

    private LayoutInflater mInflater;
    /**
     * Starts empty, so the item count is 0 before the first updateData.
     */
    private List<TaskDisplay> mTasks = new ArrayList<>();
    private Activity mActivity;

    public TaskAdapter(Activity activity) {
        this.mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
    }

    @Override
    public MyBHView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params,
        // while RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_item, parent, false);

        return new MyBHView(view);
    }

    @Override
    public void onBindViewHolder(TaskAdapter.MyBHView holder, int position) {
        TaskDisplay taskDisplay = mTasks.get(position);
        holder.boldText.setText(taskDisplay.getBoldText());
        holder.plainText.setText(taskDisplay.getPlainText());
    }

    @Override
    public int getItemCount() {
        return mTasks.size();
    }

    /**
     * Keeps the given list by reference; a null list would make getItemCount throw.
     */
    public void updateData(List<TaskDisplay> tasks) {
        mTasks = tasks;
    }

    /**
     * Looks up the two TextViews once per row view, so binding does not repeat findViewById.
     */
    protected class MyBHView extends RecyclerView.ViewHolder {

        private TextView boldText;

        private TextView plainText;

        MyBHView(View view) {
            super(view);
            boldText = (TextView) view.findViewById(R.id.boldText);
            plainText = (TextView) view.findViewById(R.id.plainText);
        }
    }
}

/*
 * Shows a read-only list of the user's departments, one row per entry, with each row showing the
 * department's full name. The list comes in as a serializable extra under "data" when the activity
 * is created. The inner adapter reads the activity's mDepts field on every count and bind call, so
 * the list assigned after setAdapter is the one that gets shown. The toolbar supplied by the base
 * class gets a fixed title.
 */
package com.ximalaya.kidknowledge.pages.mine.myinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.widgets.ListDividerDecoration;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;

import java.util.ArrayList;
import java.util.List;

public class DepartmentActivity extends BaseLoaderActivity2 implements View.OnClickListener {

    protected RecyclerView recyclerView;
    /**
     * Starts empty and is replaced wholesale by the intent extra in onCreate; the adapter keeps no
     * list of its own.
     */
    private List<UserInfo.Dept> mDepts = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ListAdapter());
        ListDividerDecoration listDividerDecoration = new ListDividerDecoration(getResources(),
                R.color.black_E8E8E8, R.dimen.d_0_5, 1);
        // Assigned after the adapter is attached, which works because the adapter reads mDepts
        // through the outer instance instead of holding a reference taken at construction.
        mDepts = (List<UserInfo.Dept>) getIntent().getSerializableExtra("data");
        recyclerView.addItemDecoration(listDividerDecoration);
        ToolBarWrap toolBarWrap = getCustomToolBar();
        toolBarWrap.setTitle("我的部门");

    }

    @Override
    public void onClick(View v) {

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public ViewHolder(@NonNull View view) {
            super(view);
            name = view.findViewById(R.id.tv_department_name);
        }
    }

    class ListAdapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflates with attachToRoot false so that the RecyclerView, not the inflater, adds
            // the row to the parent.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_department,
                    viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.name.setText(mDepts.get(position).fullName);
        }

        @Override
        public int getItemCount() {
            return mDepts.size();
        }
    }
}

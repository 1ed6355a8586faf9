/*
 * Shows the user's phone number masked and, when the change button is tapped, passes the full
 * number on to an IChangeTeleNumber handler. The fragment builds its own ModifyTeleNumberPresenter
 * in onCreateView and starts it in onActivityCreated, which pushes the number back through
 * showTeleNumber. The handler must be supplied through setIChangeTeleNumber before any click.
 */
package com.ximalaya.kidknowledge.pages.mine.myinfo.number.shownumber;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2;
import com.ximalaya.kidknowledge.pages.mine.IStudyRankTask;
import com.ximalaya.kidknowledge.pages.mine.myinfo.number.IChangeTeleNumber;
import com.ximalaya.kidknowledge.widgets.ToastUtils;

public class ShowTeleNumberFragment extends BaseLoaderFragment2 implements IModifyTeleNumberTask.IView,View.OnClickListener{

    private TextView mTvTeleNumber;
    @Nullable
    protected Button mBtnChangeNumber;
    private ModifyTeleNumberPresenter mPresenter;
    private IChangeTeleNumber mIChangeTeleNumber;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_show_tele_number,container,false);
        mTvTeleNumber=(TextView) view.findViewById(R.id.tv_Tele_Number);
        mBtnChangeNumber=(Button) view.findViewById(R.id.btn_change_number);
        mBtnChangeNumber.setOnClickListener(this);
        // Created here, after the views exist, because start in onActivityCreated calls straight
        // back into showTeleNumber, which needs mTvTeleNumber.
        mPresenter = new ModifyTeleNumberPresenter(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter.start();

    }

    @Override
    public void showTeleNumber(@NonNull String number) {
         mTvTeleNumber.setText(encryptNumber(number));
    }

    /**
     * Keeps the first three and last four digits, so 13812345678 becomes 138****5678. Any length
     * other than 11 gives an error text instead of a number.
     */
    private String encryptNumber(@NonNull String number) {
        if (number.length() != 11) {
            return "手机号格式错误";
        }
        return number.substring(0, 3) + "****" + number.substring(7, 11);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.btn_change_number){
            showNext();
        }
    }

    /**
     * Left empty; the fragment builds its presenter itself.
     */
    @Override
    public void setPresenter(IStudyRankTask.IPresenter iPresenter) {

    }

    protected void showNext(){
        // Fetches the number again through the presenter, which refreshes the account, rather than
        // reusing the masked text. A null result shows a toast and stops.
        String teleNumber=mPresenter.getTeleNumber();
        if(teleNumber==null){
            ToastUtils.messageToast(getContext(),"无法获取当前手机号",1);
            return;
        }
        mIChangeTeleNumber.inputOldTeleNumebr(teleNumber);

    }

    public void setIChangeTeleNumber(@NonNull IChangeTeleNumber mIChangeTeleNumber) {
        this.mIChangeTeleNumber = mIChangeTeleNumber;
    }
}

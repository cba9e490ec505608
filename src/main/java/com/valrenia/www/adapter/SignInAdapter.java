/*
 * Shows one sign-in day per row. Each row gets the item's signed image URL if that day is signed,
 * or its not-signed image URL otherwise.
 */
package com.valrenia.www.adapter;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.model.SignInResult;

import java.util.List;

public class SignInAdapter extends CommonAdapter<SignInResult.SignInData.SignInDay> {
    List<SignInResult.SignInData.SignInDay> mTasksBeanList;

    public SignInAdapter(Context context, List<SignInResult.SignInData.SignInDay> datas, int layoutId) {
        super(context, datas, layoutId);
        mTasksBeanList=datas;
    }

    @Override
    public void convert(CommonViewHolder holder, SignInResult.SignInData.SignInDay signInDay) {
        SimpleDraweeView iv= (SimpleDraweeView) holder.findViewById(R.id.my_sign_view);
        // Both branches set the URI, so a reused row always shows the image that matches this
        // day's state.
        if (signInDay.isSigned()){
            iv.setImageURI(signInDay.getSign_in());
        }else {
            iv.setImageURI(signInDay.getNo_sign_in());
        }

    }
}

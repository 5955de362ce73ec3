/*
 * Binds HunterComment items to item_companycomment rows: the author's avatar, nickname and
 * profession line, the comment text, a rating label joined to its time, and an optional reply
 * block. Anonymous comments swap the author details for a fixed avatar and label and hide the
 * profession line. Views are cached in a ViewHolder on the row's tag. Each branch sets or hides
 * every field it touches, so recycled rows show only the current comment.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Comment;
import io.cyrerex.model.CommentUser;
import io.cyrerex.model.HunterComment;

import java.util.ArrayList;

/**
 * @des 直聘者评论 适配器
 */
public class HunterCommentAdapter extends BaseListAdapter<HunterComment> {

    public HunterCommentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_companycomment, null);
            holder = new ViewHolder();
            holder.imageAvatar = (ImageView) convertView.findViewById(R.id.imageAvatar);
            holder.textNickName = (HantiTextView) convertView.findViewById(R.id.textNickName);
            // Bold is set once at inflation because it stays on the paint for every later bind of
            // this row.
            holder.textNickName.getPaint().setFakeBoldText(true);
            holder.textPos = (HantiTextView) convertView.findViewById(R.id.textPos);
            holder.textComment = (HantiTextView) convertView.findViewById(R.id.textComment);
            holder.textTime = (HantiTextView) convertView.findViewById(R.id.textTime);
            holder.layoutReply = convertView.findViewById(R.id.layoutReply);
            holder.textRNickName = (HantiTextView) convertView.findViewById(R.id.textRNickName);
            holder.textRComment = (HantiTextView) convertView.findViewById(R.id.textRComment);
            holder.textRTime = (HantiTextView) convertView.findViewById(R.id.textRTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HunterComment comment = getItem(position);
        // Anonymous value 1 uses the ic_anonymous image with an empty URL and the 匿名用户 label; any
        // other value shows the candidate's own picture and name.
        if (comment.getAnonymous() ==1){
            Picasso.loadc("", getPx(40), getPx(40), holder.imageAvatar, R.mipmap.ic_anonymous);
            holder.textNickName.setText("匿名用户");
            holder.textPos.setVisibility(View.GONE);
        }else {
            // Made visible again because an anonymous comment bound earlier to this recycled row
            // may have set it GONE.
            holder.textPos.setVisibility(View.VISIBLE);
            Picasso.loadc(comment.getCandidatePicUrl(), getPx(40), getPx(40), holder.imageAvatar, R.mipmap.default_user_avatar);
            holder.textNickName.setText(comment.getCandidateNickname());
            int years = comment.getCandidateSeniority();
            // The seniority with its 年 suffix is added only for a positive count; profession P
            // with 3 gives "P  3年", while 0 shows just P.
            if (years >0){
                holder.textPos.setText(comment.getCandidateProfession() + "  " + comment.getCandidateSeniority()+"年");
            }else {
                holder.textPos.setText(comment.getCandidateProfession());
            }
        }
        holder.textComment.setText(comment.getContent());
        // Removes any click listener from the comment text, so a recycled row has no click
        // handling on it.
        holder.textComment.setOnClickListener(null);
        int rate = comment.getRate();
        String evaluate = "";
        // Rate 5 prefixes 好评 and rate 1 prefixes 差评, each followed by two spaces; any other rate
        // leaves only the formatted time.
        if (rate == 5) {
            evaluate = "好评  ";
        } else if (rate == 1) {
            evaluate = "差评  ";
        }
        holder.textTime.setText(evaluate + TimeUtils.format(comment.getModifiedTime()));
        ArrayList<Comment> subs = null;
        // The reply block shows only the first comment in subs, with the replier's nickname plus
        // 回复; when subs is null or empty the block is hidden.
        if (subs != null && !subs.isEmpty()) {
            Comment reply = subs.get(0);
            CommentUser replyFromUser = reply.getFromUser();
            holder.layoutReply.setVisibility(View.VISIBLE);
            holder.textRComment.setText(reply.getContent());
            holder.textRNickName.setText(replyFromUser.getNickname() + "回复");
            holder.textRTime.setText(TimeUtils.format(reply.getCreateTime()));
        } else {
            holder.layoutReply.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView imageAvatar;
        View layoutReply;
        HantiTextView textNickName, textPos, textComment, textTime, textRNickName, textRComment, textRTime;
    }
}

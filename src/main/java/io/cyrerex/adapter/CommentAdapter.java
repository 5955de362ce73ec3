/*
 * Binds each Comment to a recycled list row showing the author's avatar, name and job line, the
 * comment text (prefixed with the addressee when there is one) and a timestamp. Row views are
 * reused through a ViewHolder kept in the view's tag. Because of that reuse, the reply block's
 * visibility and the comment's click listener are set on every path. For source type 1, a rating
 * of 5 adds a positive-review prefix to the time, and the first reply appears in an inline block.
 * Tapping the comment opens a detail screen only when the addressee's type is 1.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.activity.HunterDetailActivity_;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Comment;
import io.cyrerex.model.CommentUser;

import java.util.ArrayList;

public class CommentAdapter extends BaseListAdapter<Comment> {
    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row: inflate it and cache the child lookups in a holder.
        // Otherwise reuse the holder from the tag, since findViewById on every bind is what the
        // holder avoids.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_companycomment, null);
            holder = new ViewHolder();
            holder.imageAvatar = ((ImageView) convertView
                    .findViewById(R.id.imageAvatar));
            holder.textNickName = ((HantiTextView) convertView
                    .findViewById(R.id.textNickName));
            // The paint belongs to the view, so fake-bold is set once at inflation and persists
            // across rebinds.
            holder.textNickName.getPaint().setFakeBoldText(true);
            holder.textPos = ((HantiTextView) convertView
                    .findViewById(R.id.textPos));
            holder.textComment = ((HantiTextView) convertView
                    .findViewById(R.id.textComment));
            holder.textTime = ((HantiTextView) convertView
                    .findViewById(R.id.textTime));

            holder.layoutReply = convertView.findViewById(R.id.layoutReply);
            holder.textRNickName = ((HantiTextView) convertView
                    .findViewById(R.id.textRNickName));
            holder.textRComment = ((HantiTextView) convertView
                    .findViewById(R.id.textRComment));
            holder.textRTime = ((HantiTextView) convertView
                    .findViewById(R.id.textRTime));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Comment comment = getItem(position);
        CommentUser fromUser= comment.getFromUser();
        // Declared final because the anonymous click listener below captures it.
        final CommentUser toUser= comment.getToUser();
        if (fromUser != null) {
            // An anonymous flag of 1 hides the author: it passes an empty URL with the anonymous
            // image resource, shows a fixed anonymous label and hides the job line.
            if(fromUser.getAnonymous()==1){
                Picasso.loadc("", getPx(40), getPx(40), holder.imageAvatar, R.mipmap.ic_anonymous);
                holder.textNickName.setText("匿名用户");
                holder.textPos.setVisibility(View.GONE);
            }else{
                // Made visible again because a recycled row may have had it hidden by an anonymous
                // author.
                holder.textPos.setVisibility(View.VISIBLE);
                Picasso.loadc(fromUser.getPicUrl(), getPx(40), getPx(40), holder.imageAvatar, R.mipmap.default_user_avatar);
                holder.textNickName.setText(fromUser.getNickname());
                int years=fromUser.getWorkYears();
                // Example: profession "Engineer" with 3 years gives "Engineer  3年经验". Exactly 100
                // gives the over-ten-years label, and 0 or less shows the profession alone.
                if(years>0){
                    if(fromUser.getWorkYears() == 100){
                        holder.textPos.setText(fromUser.getProfession() + "  10年以上经验");
                    }else {
                        holder.textPos.setText(fromUser.getProfession() + "  " + fromUser.getWorkYears() + "年经验");
                    }
                }else{
                    holder.textPos.setText(fromUser.getProfession());
                }

            }

        } else {
            holder.textNickName.setText("");
            holder.textPos.setText("");
            Picasso.loadc("", getPx(40), getPx(40), holder.imageAvatar, R.mipmap.default_user_avatar);
        }

        if (toUser != null) {
            String  nickname="";
            // The addressee is masked with the same anonymous label as the author.
            if(toUser.getAnonymous()==1) {
                nickname = "匿名用户";
            }else{
                nickname=toUser.getNickname();
            }
            // Only type 1 gets the coloured, bold name through Html and a listener that opens the
            // detail screen. That listener passes the addressee's user id as the "hid" extra.
            if(toUser.getType()==1) {
                holder.textComment.setText(Html.fromHtml("回复<font color='#507DAF'><strong>" + nickname + "</strong></font>:" + comment.getContent()));
                holder.textComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context, HunterDetailActivity_.class);
                        intent.putExtra("hid", toUser.getUserId());
                        context.startActivity(intent);
                    }
                });
            }else{
                holder.textComment.setText(Html.fromHtml("回复" + nickname + ":" + comment.getContent()));
                // Cleared so a recycled row does not keep a click target bound for an earlier
                // item.
                holder.textComment.setOnClickListener(null);
            }
        } else {
            // Without an addressee the content is set as plain text, not parsed as HTML.
            holder.textComment.setText(comment.getContent());
            holder.textComment.setOnClickListener(null);
        }
        ArrayList<Comment> comments = comment.getReplies();

        // Replies and the rating prefix are used only for source type 1. Other types hide the
        // reply block and show just the modified time.
        if (comment.getSourceType() == 1) {
            int rate = comment.getRate();
            String pre = "";
            // Only a rate of exactly 5 adds the prefix. For example, rate 4 shows the bare
            // formatted time.
            if (rate == 5) {
                pre = "好评  ";
            }
            holder.textTime.setText(pre+TimeUtils.format(comment.getModifiedTime()));
            // Only the first reply is shown. A null or empty list hides the block.
            if (comments != null && !comments.isEmpty()) {
                Comment reply = comments.get(0);
                CommentUser user = reply.getFromUser();
                holder.layoutReply.setVisibility(View.VISIBLE);
                holder.textRComment.setText(reply.getContent());
                // A reply without an author shows no name, as the main comment does.
                holder.textRNickName.setText((user != null ? user.getNickname() : "") + "回复");
                // The reply shows its creation time, while the main comment shows its modified
                // time.
                holder.textRTime.setText(TimeUtils.format(reply.getCreateTime()));
            } else {
                holder.layoutReply.setVisibility(View.GONE);
            }
        } else {
            holder.layoutReply.setVisibility(View.GONE);
            holder.textTime.setText(TimeUtils.format(comment.getModifiedTime()));
        }

        return convertView;
    }


    /**
     * Caches child views per inflated row. It is created once in getView and read back from the
     * view's tag on reuse.
     */
    private class ViewHolder {
        private ImageView imageAvatar;
        private HantiTextView textNickName, textPos, textComment, textTime, textRTime;
        private HantiTextView textRNickName, textRComment;
        private View layoutReply;
    }

}

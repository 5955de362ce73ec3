/*
 * Fills grid cells, one for each invitation a candidate has received, each showing the inviting
 * company's logo and name.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.ReceiveInvitation;

/**
 * Grid cells of the companies that invited a candidate: logo above the name.
 */
public class InvitationAdapter extends BaseListAdapter<ReceiveInvitation> {

    public InvitationAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A holder keeps the two child views so recycled cells skip findViewById.
            convertView = inflater.inflate(R.layout.item_invitation, null);
            holder = new ViewHolder();
            holder.imageLogo = (ImageView) convertView.findViewById(R.id.imageLogo);
            holder.textName = (HantiTextView) convertView.findViewById(R.id.textName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ReceiveInvitation invitation = getItem(position);
        holder.textName.setText(invitation.getCompanyName());
        // The logo is loaded at 48dp square, with the default logo as placeholder.
        Picasso.load(invitation.getLogoUrl(), getPx(48), getPx(48), holder.imageLogo, R.mipmap.default_logo);
        return convertView;
    }

    private static class ViewHolder {
        ImageView imageLogo;
        HantiTextView textName;
    }
}

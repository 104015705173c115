/*
 * Adds two link lists to the social details screen: social media links open their url, and
 * documents open through DocumentOpen with their type. Both lists go through prepareContainer,
 * which empties the block and hides it when there is nothing to show, so repeated content binding
 * never duplicates lines.
 */
package com.lorrorio.gminy.activities.details;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Document;
import com.lorrorio.gminy.data.models.SocialMedia;
import com.lorrorio.gminy.utils.DocumentOpen;

/**
 * Details screen that also lists social media links (social_media_LL) and documents
 * (documents_LL), one tappable line each; an empty list hides its block.
 */
public abstract class ActivitySocialMediaDetails extends ActivitySocialDetails {

    protected void initializeSocialMedia(SocialMedia[] socialMedia) {
        // A null array counts as 0 entries.
        LinearLayout container = prepareContainer(R.id.social_media_LL, socialMedia == null ? 0 : socialMedia.length);
        // container is null exactly when the count is 0, so this check also keeps a null array
        // from being read.
        for (int i = 0; container != null && i < socialMedia.length; i++) {
            final SocialMedia link = socialMedia[i];
            // The link's type is the visible label; its url is what a tap opens.
            addLine(container, link.type).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUri(link.url);
                }
            });
        }
    }

    protected void initializeDocuments(Document[] docs) {
        LinearLayout container = prepareContainer(R.id.documents_LL, docs == null ? 0 : docs.length);
        for (int i = 0; container != null && i < docs.length; i++) {
            final Document doc = docs[i];
            addLine(container, doc.name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DocumentOpen.open(ActivitySocialMediaDetails.this, doc.type, doc.url);
                }
            });
        }
    }

    /** Empties the block; returns null (block hidden) when there is nothing to show. */
    private LinearLayout prepareContainer(int id, int count) {
        LinearLayout container = (LinearLayout) findViewById(id);
        // Emptied on every call so rebinding replaces the lines instead of adding to them.
        container.removeAllViews();
        container.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        return count == 0 ? null : container;
    }

    private TextView addLine(LinearLayout container, String text) {
        // Inflated with the container as parent only for layout params, then added explicitly.
        TextView tv = (TextView) getLayoutInflater().inflate(R.layout.link_line, container, false);
        tv.setText(text);
        container.addView(tv);
        return tv;
    }
}

/*
 * Builds one row of a chapter comment list in code: a divider, a header with a round avatar and
 * the nickname, the comment text cut to three lines, and a footer with the time and a like
 * control. bind fills the row from a CommentItem at a given list position. updateLike can also be
 * called on its own to refresh the like state, animated when the user toggles it. The like
 * container is exposed through getLikeView so the caller can attach its own click handling, since
 * this class sets none.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.CircleImageView;
import com.torbedor.iReader.ui.view.widget.editor.ZyTextView;
import fendevia.comment.CommentItem;

public class ChapCommentLayout extends LinearLayout {

    private View dividerView;
    private ImageView avatarView;
    private TextView nicknameView;
    private ZyTextView contentView;
    private TextView timeText;
    private LinearLayout likeContainer;
    private TextView likeCountView;
    private AgreeView agreeView;

    public ChapCommentLayout(Context context) {
        super(context);
        initView(context);
    }

    /**
     * All sizes are converted from dp once here. contentMarginLeft of 54dp equals the 24dp row
     * padding plus the 24dp avatar plus the 6dp nickname margin, so the body text and the time
     * line up under the nickname.
     */
    private void initView(Context context) {
        int divHeight = Util.dipToPixel(context, 0.67f);
        int drawablePadding = Util.dipToPixel(getResources(), 3);
        int likeDrawablePadding = Util.dipToPixel(getResources(), 4);
        int nicknameMarginLeft = Util.dipToPixel(getResources(), 6);
        int forScrollerMargin = Util.dipToPixel(getResources(), 9);

        int bottomPadding = Util.dipToPixel(getResources(), 11);
        Util.dipToPixel(getResources(), 13);
        Util.dipToPixel(getResources(), 18);
        int topPadding = Util.dipToPixel(getResources(), 20);
        Util.dipToPixel(getResources(), 23);
        int paddingLeftDp = Util.dipToPixel(getResources(), 24);
        int paddingLeft1 = Util.dipToPixel(getResources(), 25);
        int agreeWh = Util.dipToPixel(getResources(), 40);
        int contentMarginLeft = Util.dipToPixel(getResources(), 54);

        setOrientation(LinearLayout.VERTICAL);
        // Clickable with the shared item background, so the whole row shows press feedback.
        setBackground(Util.getItemBackground());
        setClickable(true);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);


        View divider = new View(getContext());
        divider.setBackgroundColor(0xFFF2F2F2);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, divHeight);
        // The 25dp side margins keep the line away from the row edges.
        dividerParams.setMargins(paddingLeft1, 0, paddingLeft1, 0);
        addView(divider, dividerParams);
        dividerView = divider;


        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        // 20dp above the header separates it from the previous row, and 9dp below separates it
        // from the body text.
        headerLayout.setPadding(paddingLeftDp, topPadding, paddingLeftDp, forScrollerMargin);
        addView(headerLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);



        CircleImageView avatar = new CircleImageView(context);
        // The avatar is a 24dp square, reusing the padding value as its size.
        headerLayout.addView(avatar, paddingLeftDp, paddingLeftDp);
        avatarView = avatar;


        TextView nickname = new TextView(context);
        nickname.setMaxLines(1);
        nickname.setEllipsize(TextUtils.TruncateAt.END);
        nickname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nickname.setTextColor(getResources().getColor(R.color.color_666));
        nickname.setCompoundDrawablePadding(drawablePadding);
        LinearLayout.LayoutParams nicknameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nicknameParams.setMargins(nicknameMarginLeft, 0, 0, 0);
        headerLayout.addView(nickname, nicknameParams);
        nicknameView = nickname;


        ZyTextView content = new ZyTextView(context);
        content.setMaxLines(3);
        content.setEllipsize(TextUtils.TruncateAt.END);
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        content.setTextColor(getResources().getColor(R.color.color_333));
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.leftMargin = contentMarginLeft;
        contentParams.rightMargin = paddingLeftDp;
        addView(content, contentParams);
        contentView = content;


        LinearLayout footerLayout = new LinearLayout(context);
        footerLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Uses the same 54dp left inset as the content, plus 11dp at the bottom to close the row.
        footerLayout.setPadding(contentMarginLeft, 0, paddingLeftDp, bottomPadding);
        addView(footerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


        TextView time = new TextView(context);
        time.setMaxLines(1);
        time.setEllipsize(TextUtils.TruncateAt.END);
        time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        time.setTextColor(getResources().getColor(R.color.color_999999));
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the time take the spare width and pushes the like container to the right
        // edge.
        timeParams.weight = 1;
        footerLayout.addView(time, timeParams);
        timeText = time;


        LinearLayout likeLayout = new LinearLayout(getContext());
        likeLayout.setOrientation(LinearLayout.HORIZONTAL);
        likeLayout.setGravity(Gravity.CENTER_VERTICAL);
        footerLayout.addView(likeLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        likeContainer = likeLayout;


        AgreeView agreeView = new AgreeView(getContext());
        // The agree control gets a fixed 40dp square.
        LinearLayout.LayoutParams agreeParams = new LinearLayout.LayoutParams(agreeWh, agreeWh);
        likeLayout.addView(agreeView, agreeParams);
        this.agreeView = agreeView;


        TextView likeCount = new TextView(context);
        likeCount.setMaxLines(1);
        likeCount.setEllipsize(TextUtils.TruncateAt.END);
        likeCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        likeCount.setCompoundDrawablePadding(likeDrawablePadding);
        LayoutParams likeCountParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The negative 9dp margin pulls the count left into the agree control's 40dp box, so it
        // sits closer to the control.
        likeCountParams.leftMargin = -forScrollerMargin;
        likeLayout.addView(likeCount, likeCountParams);
        likeCountView = likeCount;

    }

    public void bind(CommentItem commentItem, int pos) {
        // Position 0 has no divider above it and every other position shows one. Both branches set
        // visibility, so a reused row never keeps a stale divider state.
        if (pos == 0) {
            dividerView.setVisibility(GONE);
        } else {
            dividerView.setVisibility(VISIBLE);
        }
        // commentItem and its user are dereferenced without checks, so both must be non-null.
        PluginRely.loadImage(avatarView, commentItem.user.avatarUrl, 0, 0, Bitmap.Config.ARGB_8888);

        // Intrinsic bounds give the VIP badge its size. Clearing with nulls removes any badge left
        // from a previous item in a reused row.
        if (commentItem.user.isVip) {
            Drawable vipDrawable = PluginRely.getDrawable(R.drawable.ic_vip);
            nicknameView.setCompoundDrawablesWithIntrinsicBounds(null, null, vipDrawable, null);
        } else {
            nicknameView.setCompoundDrawables(null, null, null, null);
        }
        nicknameView.setText(commentItem.user.getNickName());
        // displayContent is shown when it is non-empty; otherwise the raw content is used.
        contentView.setText(TextUtils.isEmpty(commentItem.displayContent)?commentItem.content:commentItem.displayContent);
        timeText.setText(commentItem.time);
        // Binding uses no animation, so a reused row shows the like state directly.
        updateLike(commentItem, false);
    }

    /**
     * A liked comment gets a red count and an unliked one a grey count. The number comes from
     * likeCount through Util.getFormatNum, and anim tells the agree control whether to change with
     * animation or at once.
     */
    public void updateLike(CommentItem commentItem, boolean anim) {
        if (commentItem.liked) {
            likeCountView.setTextColor(0xFFE8554D);
        } else {
            likeCountView.setTextColor(0XFF999999);
        }
        this.agreeView.setAgree(commentItem.liked, anim);
        likeCountView.setText(Util.getFormatNum(commentItem.likeCount));
    }

    /**
     * Returns the container of both the agree control and the count, so a tap on either part can
     * be handled.
     */
    public View getLikeView() {
        return likeContainer;
    }
}

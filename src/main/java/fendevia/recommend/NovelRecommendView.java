package fendevia.recommend;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;

/**
 * The novel-recommend tip's view: a title, a hint line, a close button and a "去看看" button.
 */
public class NovelRecommendView
{
    private final View view;
    private final TextView title;
    private final TextView tips;

    public NovelRecommendView(Context context)
    {
        view = View.inflate(context, R.layout.novel_recommend_tips, null);
        title = (TextView) view.findViewById(R.id.novel_recommend_title);
        tips = (TextView) view.findViewById(R.id.novel_recommend_tips);
    }

    public View getView()
    {
        return view;
    }

    public void hideTips()
    {
        tips.setVisibility(View.GONE);
    }

    public void setTitle(String text)
    {
        title.setText(text);
    }

    public void setCloseListener(final Runnable listener)
    {
        view.findViewById(R.id.novel_recommend_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.run();
            }
        });
    }

    public void setActionListener(final Runnable listener)
    {
        view.findViewById(R.id.novel_recommend_action).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.run();
            }
        });
    }
}

/*
 * Serializable news item holding an id, an update time, texts, URLs and an optional decoded image.
 * Ordering puts newer update times first and breaks ties by ascending id, while equality and hash
 * use the id alone. The PATH constants are key suffixes that NewsStorage adds to a per-item prefix
 * when it writes an item into a wearable DataMap.
 */
package de.zalrivel.wrapperlib;

import android.graphics.Bitmap;

import java.io.Serializable;

public class News implements Serializable, Comparable<News>
{
    /**
     * Joined to a prefix such as "/wearable_data/news_0", giving keys like
     * "/wearable_data/news_0/title".
     */
    public static final String NEWS_ID_PATH = "/news_id";
    public static final String UPDATE_TIME_PATH = "/update_time";
    public static final String TYPE_PATH = "/type";
    public static final String TITLE_PATH = "/title";
    public static final String DESC_PATH = "/desc";
    public static final String TEXT_PATH = "/text";
    public static final String IMAGE_PATH = "/image";
    public static final String IMAGE_URL_PATH = "/image_url";
    public static final String NEWS_URL_PATH = "/news_url";
    public static final String TEASER_PATH = "/teaser";
    public static final String SEND_TIME_PATH = "/sending_time";
    public static final String SUBTITLE_PATH = "/subtitle";

    private long mNewsId;
    private String mTitle;
    private String mDescription;
    private String mText;
    private Bitmap mImage;
    private String mImageURL;
    private String mNewsURL;
    private long updateTime;
    private String mTeaser;
    private String mSubtitle;
    private String mType;

    /**
     * Leaves the id and update time at 0 and every text field null. NewsStorage.loadNews fills
     * them through the setters.
     */
    public News()
    {

    }

    public News(long _newsId, String _title, String _text)
    {
        this.mNewsId = _newsId;
        this.mTitle = _title;
        this.mText = _text;
    }

    public long getNewsId()
    {
        return mNewsId;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

    public void setNewsId(long mNewsId)
    {
        this.mNewsId = mNewsId;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String mTitle)
    {
        this.mTitle = mTitle;
    }

    public String getText()
    {
        return mText;
    }

    public void setText(String mText)
    {
        this.mText = mText;
    }

    public String getImageURL()
    {
        return mImageURL;
    }

    public void setImageURL(String mImageURL)
    {
        this.mImageURL = mImageURL;
    }

    public String getNewsURL()
    {
        return mNewsURL;
    }

    /**
     * Appends "x-client=app" as the query, or after "&" when the URL already has one; a null
     * argument becomes "null?x-client=app".
     */
    public void setNewsURL(String mNewsURL)
    {
        // For "page?id=3" the result is "page?id=3&x-client=app", and for "page" it is
        // "page?x-client=app". Passing the stored value back in adds the parameter a second time.
        this.mNewsURL = mNewsURL + (mNewsURL != null && mNewsURL.contains("?") ? "&" : "?") + "x-client=app";
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String mDescription)
    {
        this.mDescription = mDescription;
    }


    public Bitmap getImage()
    {
        return mImage;
    }

    public void setImage(Bitmap mImage)
    {
        this.mImage = mImage;
    }

    @Override
    public int compareTo(News another)
    {
        // Example: update times 200 and 100 give -1, so the 200 item sorts first. Equal times with
        // ids 5 and 7 give a negative result, so id 5 comes first. The result is 0 only when both
        // time and id match.
        if (getUpdateTime() == another.getUpdateTime())
        {
            return Long.valueOf(getNewsId()).compareTo(another.getNewsId());
        }
        return getUpdateTime() > another.getUpdateTime() ? -1 : 1;
    }

    @Override
    public boolean equals(Object o)
    {
        // Ignores every field but the id, unlike compareTo. A TreeSet ordered by compareTo
        // therefore treats two items with the same id but different update times as different
        // elements.
        return o instanceof News && ((News) o).getNewsId() == this.getNewsId();
    }

    @Override
    public int hashCode()
    {
        // The cast keeps only the low 32 bits of the id, but equal ids still give equal hashes, as
        // equals requires.
        return (int) getNewsId();
    }

    public String getTeaser()
    {
        return mTeaser;
    }

    public void setTeaser(String mTeaser)
    {
        this.mTeaser = mTeaser;
    }

    public String getSubtitle()
    {
        return mSubtitle;
    }

    public void setSubtitle(String mSubtitle)
    {
        this.mSubtitle = mSubtitle;
    }

    public String getType()
    {
        return mType;
    }

    public void setType(String mType)
    {
        this.mType = mType;
    }
}

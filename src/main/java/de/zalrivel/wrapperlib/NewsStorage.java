/*
 * Process-wide store of the newest news items, filled from an XML feed and exported for a
 * wearable. loadNews downloads and parses the feed and hands the items to the singleton's putNews,
 * which downloads each new item's image and keeps at most NEWS_COUNT items, newest first. It then
 * notifies the registered observers. getDataMap turns the newest WEAR_NEWS_COUNT items into a
 * DataMap whose images are shrunk into JPEG assets. loadNews and putNews both block the calling
 * thread on network I/O.
 */
package de.zalrivel.wrapperlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NewsStorage
{
    public static final String TAG = "NewsStoarge";
    /**
     * Of these path constants, only WEAR_DATA_PATH is used in this class, as the DataMap key
     * prefix.
     */
    public static final String PHONE_DATA_OPEN = "/phone_open";
    public static final String PHONE_DATA_UPDATE = "/phone_update";
    public static final String PHONE_DATA_PATH = "/phone_data";
    public static final String PHONE_FORCE_UPDATE = "/phone_force_update";
    public static final String WEAR_DATA_PATH = "/wearable_data";
    public static final String WEAR_NO_DATA = "/wearable_no_data";

    /**
     * Upper limit on stored items, enforced by deleteTailNews. WEAR_NEWS_COUNT items are exported,
     * and only when at least that many are stored.
     */
    public static final int NEWS_COUNT = 10;
    public static final int WEAR_NEWS_COUNT = 5;

    private static NewsStorage mInstance;
    private List<NewsUpdateObserver> mObservers = new ArrayList<>();

    /**
     * Kept newest first by News.compareTo. Membership goes by this comparator, not by News.equals,
     * so an incoming item is skipped only when both its id and its update time match a stored one.
     */
    private final SortedSet<News> sortedNews = new TreeSet<>(new Comparator<News>()
    {
        @Override
        public int compare(News lhs, News rhs)
        {
            return lhs.compareTo(rhs);
        }
    });
    /**
     * Wall-clock time in epoch milliseconds of the last successful loadNews, set by newsDidUpdate;
     * it is 0 before the first one.
     */
    private long updateTime;

    public static NewsStorage getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new NewsStorage();
        }
        return mInstance;
    }

    public List<News> getNews()
    {
        // Returns a copy in newest-first order, so callers can change it without affecting the
        // store.
        return new ArrayList<>(sortedNews);
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    public void putNews(List<News> _newNews)
    {
        if (_newNews != null)
        {
            putSortedNews(_newNews);
        }
    }

    private void putSortedNews(List<News> _newNews)
    {
        for (News n : _newNews)
        {
            // Only unseen items get their image downloaded. The download runs before the add, so
            // an item can be downloaded and then dropped by the trim below.
            if (!sortedNews.contains(n))
            {
                loadNewsBitmap(n);
                sortedNews.add(n);
            }
        }
        // Example: 8 stored items plus 5 new ones make 13, and the 3 with the oldest update times
        // are removed.
        deleteTailNews();
    }

    /**
     * Removes every element after the first NEWS_COUNT, so at most NEWS_COUNT items remain.
     */
    private void deleteTailNews()
    {
        Iterator<News> iter = sortedNews.iterator();
        int i = 0;
        while (iter.hasNext())
        {
            iter.next();
            i++;

            if (i > NEWS_COUNT)
            {
                iter.remove();
            }
        }
    }

    private void loadNewsBitmap(News n)
    {
        try
        {
            // Any URL or I/O failure is caught below and leaves the item's image null.
            // decodeStream also returns null for data it cannot decode.
            URL url = new URL(n.getImageURL());

            Log.d(TAG, "Start loading bitmap " + n.getImageURL());
            InputStream in = url.openConnection().getInputStream();
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            Log.d(TAG, "End loading bitmap " + n.getImageURL());
            n.setImage(bmp);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static void loadNews(String strUrl)
    {
        // A null or empty URL does nothing: no observer is notified and updateTime stays
        // unchanged.
        if (strUrl != null && !strUrl.equals(""))
        {
            try
            {
                URL url = new URL(strUrl);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try
                {
                    // Turns off external entity resolution where the factory supports these
                    // features. A factory that rejects them is used with its defaults.
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (ParserConfigurationException e)
                {
                    // parser does not support these features
                }
                DocumentBuilder db = dbf.newDocumentBuilder();

                Document doc = db.parse(new InputSource(url.openStream()));

                doc.getDocumentElement().normalize();
                // getElementsByTagName searches all descendants, so every element named item
                // anywhere in the document becomes a news entry.
                NodeList nodeList = doc.getElementsByTagName("item");
                NewsStorage storage = NewsStorage.getInstance();

                List<News> allNews = new ArrayList<News>();
                for (int i = 0; i < nodeList.getLength(); ++i)
                {
                    News news = new News();

                    Node node = nodeList.item(i);
                    Element element = (Element) node;

                    // Each of these fields is required. A missing or empty element makes item(0)
                    // return null, and the resulting exception, caught at the end, drops the whole
                    // feed, not just this item.
                    news.setTeaser(element.getElementsByTagName("teaser").item(0).getChildNodes().item(0).getNodeValue());
                    news.setSubtitle(element.getElementsByTagName("subtitle").item(0).getChildNodes().item(0).getNodeValue());
                    news.setType(element.getElementsByTagName("type").item(0).getChildNodes().item(0).getNodeValue());

                    news.setTitle(element.getElementsByTagName("title").item(0).getChildNodes().item(0).getNodeValue());
                    news.setNewsURL(element.getElementsByTagName("link").item(0).getChildNodes().item(0).getNodeValue());
                    // A non-numeric id throws NumberFormatException, which has the same effect.
                    news.setNewsId(Long.parseLong(element.getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue()));

                    // read pubDate, which is in ISO 8601 format
                    String time = element.getElementsByTagName("pubDate").item(0).getChildNodes().item(0).getNodeValue();
                    // Pattern letter Z reads an offset such as +0100. The parsed instant, in epoch
                    // milliseconds, becomes the update time that orders the items.
                    news.setUpdateTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ").parse(time).getTime());

                    news.setDescription(element.getElementsByTagName("description").item(0).getChildNodes().item(0).getNodeValue());
                    news.setText(element.getElementsByTagName("text").item(0).getChildNodes().item(0).getNodeValue());

                    // Images are optional. Only the first url of the first image in the first
                    // images element is used, and with no images element the image URL stays null.
                    Element images = (Element) element.getElementsByTagName("images").item(0);
                    if (images != null)
                    {
                        Element image = (Element) images.getElementsByTagName("image").item(0);
                        if (image != null)
                        {
                            news.setImageURL(image.getElementsByTagName("url").item(0).getChildNodes().item(0).getNodeValue());
                        }
                    }

                    allNews.add(news);
                }

                // Storing and notifying happen only after every item has parsed, so a failure
                // anywhere leaves the stored news untouched.
                storage.putNews(allNews);
                storage.newsDidUpdate();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void newsDidUpdate()
    {
        // Records when this update happened, not a time from the feed. Observers run synchronously
        // on this thread, in the order they were registered.
        updateTime = new Date().getTime();
        for (NewsUpdateObserver observer : mObservers)
        {
            observer.onNewsUpdate();
        }
    }

    public void addNewsUpdateObserver(NewsUpdateObserver observer)
    {
        // Duplicates are not checked, so an observer added twice is notified twice.
        mObservers.add(observer);
    }

    public void removeNewsUpdateObserver(NewsUpdateObserver observer)
    {
        if (mObservers.contains(observer))
        {
            mObservers.remove(observer);
        }
    }

    public interface NewsUpdateObserver
    {
        public void onNewsUpdate();
    }

    public static DataMap getDataMap()
    {
        final DataMap map = new DataMap();
        List<News> news;
        List<News> list = NewsStorage.getInstance().getNews();
        // With fewer than WEAR_NEWS_COUNT stored items the map stays empty. Otherwise only the
        // five newest are exported, under prefixes news_0 to news_4, with news_0 the newest.
        if (list != null && list.size() >= WEAR_NEWS_COUNT)
        {
            news = list.subList(0, WEAR_NEWS_COUNT);
            for (int i = 0; i < news.size(); ++i)
            {
                getDataMapNews(map, news.get(i), WEAR_DATA_PATH + "/news_" + i);
            }
        }
        return map;
    }

    public static DataMap getDataMapNews(DataMap map, News news, String path)
    {
        map.putLong(path + News.NEWS_ID_PATH, news.getNewsId());
        map.putLong(path + News.UPDATE_TIME_PATH, news.getUpdateTime());
        map.putString(path + News.TITLE_PATH, news.getTitle());
        map.putString(path + News.DESC_PATH, news.getDescription());
        map.putString(path + News.TEXT_PATH, news.getText());
        map.putString(path + News.NEWS_URL_PATH, news.getNewsURL());
        map.putString(path + News.IMAGE_URL_PATH, news.getImageURL());
        map.putString(path + News.TEASER_PATH, news.getTeaser());
        map.putString(path + News.SUBTITLE_PATH, news.getSubtitle());
        map.putString(path + News.TYPE_PATH, news.getType());

        // The asset is added only when the item's image was downloaded and decoded, so the image
        // key can be absent.
        if (news.getImage() != null)
        {
            map.putAsset(path + News.IMAGE_PATH, createAssetFromBitmap(news.getImage()));
        }
        return map;
    }

    /**
     * Builds an {@link com.google.android.gms.wearable.Asset} from a bitmap, scaled and cropped
     * to 320x160 and compressed as JPEG.
     */
    public static Asset createAssetFromBitmap(Bitmap bitmap)
    {
        final int IMAGE_WIDTH = 320;
        final int IMAGE_HEIGHT = 160;

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Log.d(TAG, "Start compress bitmap. Size = " + width * height * 3 + " Bytes");

        /***** BEGIN CODE TO RESIZE IMAGE *****/
        int newWidth = width;
        int newHeight = height;
        // Example: 1280x480 gives scales 4 and 3. Dividing by the smaller one, 3, yields 426x160,
        // and a crop starting at x 53 leaves 320x160.
        double widthScale = width / (double) IMAGE_WIDTH;
        double heightScale = height / (double) IMAGE_HEIGHT;
        // Scaling happens only when both sides exceed the target, and images are never enlarged.
        // So 200x100 stays 200x100, and 1000x150 is not scaled but only cropped to 320x150.
        if (widthScale > 1 && heightScale > 1)
        {
            double scaleFactor = Math.min(widthScale, heightScale);
            newWidth = (int) (width / scaleFactor);
            newHeight = (int) (height / scaleFactor);
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        }
        // Only one axis is cropped, centred, because the other side already fits after the step
        // above. The result is therefore at most 320x160.
        if (newWidth > IMAGE_WIDTH)
        {
            int cropWidth = (newWidth - IMAGE_WIDTH) / 2;
            bitmap = Bitmap.createBitmap(bitmap, cropWidth, 0, IMAGE_WIDTH, bitmap.getHeight());
        }
        else if (newHeight > IMAGE_HEIGHT)
        {
            int cropHeight = (newHeight - IMAGE_HEIGHT) / 2;
            bitmap = Bitmap.createBitmap(bitmap, 0, cropHeight, bitmap.getWidth(), IMAGE_HEIGHT);
        }
        /***** END CODE TO RESIZE IMAGE *****/

        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteStream);
        byte[] bitmapAsByteArray = byteStream.toByteArray();
        return Asset.createFromBytes(bitmapAsByteArray);
    }
}

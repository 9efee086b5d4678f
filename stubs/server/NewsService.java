package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside news service the app reads an article from (apis.baidu.com's tngou/info/show, by id) and for
 * its image host (tnfs.tngou.net/image), not the app's code: the stand-in server answers those hosts' requests when the
 * phone's proxy setting sends them to it. Its articles are in news.json (id, title, img, message: an HTML text), each
 * picture a placeholder file beside it named by the article's img; an id it does not hold gets a 404.
 */
class NewsService {

    NewsService(StubServer server) {
        Map<Integer, JsonObject> articles = new HashMap<>();
        for (JsonElement e : JsonParser.parseString(Store.resource("news.json")).getAsJsonArray()) {
            JsonObject article = e.getAsJsonObject();
            articles.put(article.get("id").getAsInt(), article);
            String img = article.get("img").getAsString();
            byte[] picture = Store.bytes(img.substring(1));
            server.open("GET", "tnfs.tngou.net/image" + img, r -> picture);
        }
        server.open("GET", "apis.baidu.com/tngou/info/show", r -> {
            JsonObject article = articles.get(r.i("id"));
            if (article == null) throw new StubServer.Fail(404, "no article " + r.s("id"));
            return article;
        });
    }
}

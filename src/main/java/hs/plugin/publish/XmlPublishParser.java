/*
 * Reads /config/publish.xml from the classpath once, when the class initializes, and keeps the
 * result in static fields: a list of task class names, one config-task class name, and a list of
 * review entries. Task names come first from the .class files in the task-package directory, then
 * from the className attributes under tasks, with repeats dropped in first-seen order. Publishing
 * is marked enabled only when the file exists, at least one task is found, a config-task task
 * exists and its reviews are read without an exception. The getters return the static lists
 * themselves, so every caller shares the same instances.
 */
package hs.plugin.publish;

import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XmlPublishParser {
    protected static Logger logger = LogManager.getLogger(XmlPublishParser.class);

    /**
     * Set true only on the last step of a parse that reached every required element, and stays
     * false otherwise.
     */
    private static boolean enablePublish = false;

    /**
     * Fully qualified class names in discovery order, with each name kept once by getTasks.
     */
    private static List<String> tasks = new ArrayList<>();
    /**
     * Holds one map per review element, keyed title and url, where url is the element's trimmed
     * text.
     */
    private static List<Map<String, String>> configReviews = new ArrayList<>();
    /**
     * Holds the className of the first task under config-task, or null if parsing stopped before
     * it.
     */
    private static String configTask;

    static {
        // Runs once at class initialization, so every getter sees the parsed state, or the
        // defaults, from first use on.
        parserXml();
    }

    private static void parserXml() {
        try (InputStream in = XmlPublishParser.class.getResourceAsStream("/config/publish.xml")) {
            // A missing resource is not logged as an error, and publishing stays disabled.
            if (in == null) {
                return;
            }
            SAXReader reader = new SAXReader();
            // do not resolve external entities or DTDs
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = reader.read(in);
            Element root = doc.getRootElement();
            // With no tasks there is nothing to publish, so config-task is not read.
            if (!getTasks(root)) {
                return;
            }
            Element configTaskEles = root.element("config-task");
            if (configTaskEles == null) {
                return;
            }
            // dom4j's element() returns the first matching child, so only the first task under
            // config-task is used.
            Element configTaskEle = configTaskEles.element("task");
            if (configTaskEle == null) {
                return;
            }
            configTask = configTaskEle.attributeValue("className");

            Element reviewsEle = configTaskEle.element("reviews");
            List<Element> reviews = reviewsEle.elements("review");
            for (Element review : reviews) {
                Map<String, String> reviewConf = new HashMap<>();
                reviewConf.put("title", review.attributeValue("title"));
                reviewConf.put("url", review.getTextTrim());
                configReviews.add(reviewConf);
            }

            enablePublish = true;
        } catch (Exception ex) {
            // Logs any I/O, XML or URI exception with its stack trace. Anything added to the lists
            // before the exception stays there.
            logger.error(ex, ex);
        }
    }

    /**
     * Adds task names to the static list and returns whether the list holds any. A package scan
     * alone can make this true when there is no tasks element.
     */
    private static boolean getTasks(Element root) throws URISyntaxException {
        Element taskPackage = root.element("task-package");
        Set<String> cache = new HashSet<>();
        if (taskPackage != null) {
            String packagePath = taskPackage.getTextTrim();
            // Turns the package name into a resource path, for example a.b.jobs becomes a/b/jobs.
            String tmp = packagePath.replaceAll("\\.", "/");
            URL url = Thread.currentThread().getContextClassLoader().getResource(tmp);
            // A folder's URL is decoded, so a path with spaces or other escaped characters is found.
            File dir = new File("file".equals(url.getProtocol()) ? url.toURI().getPath() : url.getPath());
            // Only a plain directory is listed. For a package inside a jar the path is not a
            // directory, so the scan adds nothing.
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (File clsFile : files) {
                    if (clsFile.isFile() && clsFile.getName().endsWith(".class")) {
                        // Takes the file name up to its first dot, so Job.class becomes
                        // packagePath.Job. Subdirectories are not entered.
                        String clsName = packagePath + "." + clsFile.getName().split("\\.")[0];
                        if (!cache.contains(clsName)) {
                            tasks.add(clsName);
                            cache.add(clsName);
                        }
                    }
                }
            }
        }
        Element tasksEle = root.element("tasks");
        // A missing tasks element counts as an empty list.
        List<Element> taskList = tasksEle == null ? new ArrayList<Element>() : tasksEle.elements("task");
        if (taskList.size() > 0) {
            for (Element ele : taskList) {
                String clsName = ele.attributeValue("className");
                // The scan and this loop share the same cache, so a class found by both is kept
                // once, at its scan position.
                if (!cache.contains(clsName)) {
                    tasks.add(clsName);
                    cache.add(clsName);
                }
            }
        }
        return tasks.size() > 0;
    }

    public static boolean isEnablePublish() {
        return enablePublish;
    }

    public static String getConfigTask() {
        return configTask;
    }

    public static List<String> getTasks() {
        return tasks;
    }

    public static List<Map<String, String>> getConfigReviews() {
        return configReviews;
    }

    /**
     * Prints the parsed tasks, reviews and config task to standard output for a manual check.
     */
    public static void main(String[] args) {
        System.out.println("tasks:");
        for (String taskName : tasks) {
            System.out.println(taskName);
        }
        System.out.println("configReviews:");
        for (Map<String, String> item : configReviews) {
            System.out.println("title:" + item.get("title") + ",url:" + item.get("url"));
        }
        System.out.println("configTask:" + configTask);

    }
}

/*
 * Holds the ModCoderPack download base and version as mutable static fields shared by the tasks.
 */
package tk.lordetor.deathtoolkit;

public class Settings {

    public static String REPO = "https://www.modcoderpack.com/files/";
    public static String VERSION = "mcp940";

}

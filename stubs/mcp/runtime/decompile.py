# Stand-in for ModCoderPack's decompiler, which can't be had here: it decompiles nothing,
# it writes the layout that the plugin's tasks read, with a Start class that stands in for the game.
import argparse
import os
import zipfile

START = '''import java.io.File;
import java.util.Arrays;

import net.minecraft.client.Minecraft;

/** Stand-in for the game: prints what it was started with. */
public class Start {
    public static void main(String[] args) {
        String[] natives = new File(System.getProperty("java.library.path")).list();
        String[] assets = new File("assets").list();
        System.out.println("Start " + Minecraft.VERSION + ": natives " + Arrays.toString(natives)
                + ", assets " + Arrays.toString(assets)
                + ", max heap " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + "M");
    }
}
'''

MINECRAFT = '''package net.minecraft.client;

/** Stand-in for a class of the game. */
public class Minecraft {
    public static final String VERSION = "1.12";
}
'''


def write(path, text=''):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write(text)


parser = argparse.ArgumentParser()
parser.add_argument('--norecompile', action='store_true')
args = parser.parse_args()

write('src/minecraft/Start.java', START)
write('src/minecraft/net/minecraft/client/Minecraft.java', MINECRAFT)
write('temp/src/minecraft/assets/minecraft/lang/en_us.lang', 'menu.play=Play\n')
write('temp/src/minecraft/log4j2.xml', '<Configuration/>\n')
write('temp/src/minecraft/pack.png')
write('jars/assets/indexes/1.12.json', '{"objects": {}}\n')
os.makedirs('jars/libraries/org/example', exist_ok=True)
with zipfile.ZipFile('jars/libraries/org/example/example-lib.jar', 'w') as jar:
    jar.writestr('META-INF/MANIFEST.MF', 'Manifest-Version: 1.0\n')
print('Decompiled (stand-in)' + (', not recompiled' if args.norecompile else ''))

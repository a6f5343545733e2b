package util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jf.smali.Smali;
import org.jf.smali.SmaliOptions;

/**
 * Inputs the tests make for themselves, in the working folder that surefire gives them.
 */
public class Fixtures {

	/** A small app: onCreate branches to an SMS call or to the app's own helper. */
	public static final String MAL_APP = ".class public Lcom/example/app/Main;\n.super Landroid/app/Activity;\n"
			+ ".method public onCreate(Landroid/os/Bundle;)V\n.registers 3\n"
			+ "invoke-static {}, Landroid/util/Log;->a()V\nif-eqz p1, :cond_0\n"
			+ "invoke-static {}, Landroid/telephony/SmsManager;->getDefault()Landroid/telephony/SmsManager;\n"
			+ "goto :goto_0\n:cond_0\ninvoke-virtual {p0}, Lcom/example/app/Main;->helper()V\n:goto_0\n"
			+ "invoke-static {}, Ljava/lang/System;->exit()V\nreturn-void\n.end method\n"
			+ ".method public helper()V\n.registers 2\n"
			+ "invoke-static {}, Landroid/location/LocationManager;->get()V\n"
			+ "invoke-static {}, Lcom/other/Lib;->x()V\n"
			+ "invoke-static {}, Landroid/net/Uri;->parse(I)V\ninvoke-static {}, Landroid/net/Uri;->parse()V\n"
			+ "invoke-static {}, Landroid/media/AudioRecord;->start()V\nreturn-void\n.end method\n";

	/** A small app of plain calls. */
	public static final String BEN_APP = ".class public Lcom/example/ben/Main;\n.super Landroid/app/Activity;\n"
			+ ".method public onCreate(Landroid/os/Bundle;)V\n.registers 3\n"
			+ "invoke-static {}, Landroid/util/Log;->d()V\ninvoke-static {}, Ljava/lang/Math;->abs()V\n"
			+ "invoke-static {}, Landroid/os/Handler;->post()V\nreturn-void\n.end method\n";

	/** A fresh working folder: the program's folders removed, the project's noAPI.txt in place. */
	public static void reset() throws IOException {
		for (String f : new String[] { "TempData", "TrainData", "TempSpec", "temp", "output", "specification", "in" })
			util_2.deleteFolder(f);
		Files.copy(Paths.get(System.getProperty("basedir", "../.."), "noAPI.txt"), Paths.get("noAPI.txt"),
				StandardCopyOption.REPLACE_EXISTING);
	}

	/** Writes the graph dir/name: its APIs (count 1) and a call from each API to the next. */
	public static void graph(String dir, String name, String... apis) throws IOException {
		new File(dir).mkdirs();
		PrintWriter n = new PrintWriter(dir + File.separator + name + "_API.txt");
		PrintWriter e = new PrintWriter(dir + File.separator + name + "_Edges.txt");
		for (int i = 0; i < apis.length; i++) {
			n.println(apis[i] + "\t1.0");
			if (i > 0)
				e.println(apis[i - 1] + "\t" + apis[i] + "\t1.0");
		}
		n.close();
		e.close();
	}

	/** Assembles smali text into classes.dex and zips it as dir/name. */
	public static void apk(String dir, String name, String smali) throws IOException {
		new File(dir).mkdirs();
		Files.write(Paths.get(dir, "src.smali"), smali.getBytes());
		SmaliOptions o = new SmaliOptions();
		o.outputDexFile = dir + File.separator + "classes.dex";
		if (!Smali.assemble(o, dir + File.separator + "src.smali"))
			throw new IOException("smali failed");
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(dir + File.separator + name));
		z.putNextEntry(new ZipEntry("classes.dex"));
		z.write(Files.readAllBytes(Paths.get(o.outputDexFile)));
		z.close();
		Files.delete(Paths.get(o.outputDexFile));
		Files.delete(Paths.get(dir, "src.smali"));
	}

	public static String read(String f) throws IOException {
		return new String(Files.readAllBytes(Paths.get(f)));
	}

	/** Runs r and returns what it printed on standard output. */
	public static String out(Runnable r) {
		PrintStream std = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try {
			r.run();
		} finally {
			System.setOut(std);
		}
		return b.toString();
	}
}

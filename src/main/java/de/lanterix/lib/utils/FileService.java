package de.lanterix.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Diese Klasse stellt Methoden zur Verfügung, um auf einfache Weise Dateien zu
 * speichern/laden und mit Inhalten zu lesen.
 * 
 *
 */
public class FileService {

	protected Context context;
	private File directory;
	private String baseDir = "dwx2013";
	public static final String TAG = FileService.class.getSimpleName();

	private boolean useExternalStorage = false;

	final static int READ_BLOCK_SIZE = 2048;
	static final int BUFFER_SIZE = 8192;

	/**
	 * Uses internal app storage.
	 */
	public FileService(String contentBaseDir, Context context) {
		this(contentBaseDir, context, false);
	}

	public FileService(String contentBaseDir, Context context,
			boolean useExternalStorage) {
		this.baseDir = contentBaseDir;
		this.context = context;
		this.useExternalStorage = useExternalStorage;
		initDirectory();
	}

	/**
	 * Legt das Directory fest, in dem die Daten abgelegt werden.
	 */
	private void initDirectory() {
		// External storage is used only when also a non-empty baseDir is given; otherwise files go
		// to the app's internal files directory.
		if (useExternalStorage
				&& (baseDir != null && baseDir.length() > 0)) {
			// Externer Speicher
			File sdCard = Environment.getExternalStorageDirectory();
			directory = new File(sdCard.getAbsolutePath() + "/" + baseDir);

			// The mkdirs result is ignored; a failed create shows up later as write errors.
			directory.mkdirs();
		} else {
			// Interner Speicher
			directory = context.getFilesDir();
		}
	}

	protected File getDirectory() {
		return directory;
	}

	public String getDirectoryPath() {
		return directory.getAbsolutePath();
	}

	public boolean fileExists(String filename) {
		File file = new File(getDirectory(), filename);
		return file.exists();
	}

	/**
	 * Einfaches Speichern von String-Inhalt in Dateien
	 * @param filename Dateiname (ohne Pfad)
	 * @param content Inhalt der Datei
	 */
	public void saveToFile(String filename, String content) {
		// Overwrites any existing file; I/O errors are only printed, so callers cannot tell the
		// write failed.
		try {
			File file = new File(getDirectory(), filename);
			FileOutputStream fOut = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write(content);
			osw.flush();
			osw.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param inputStream stream zum Datenschreiben
	 * @param filename Dateiname (ohne Pfad), wird im Download-Root relativ zum baseDir verzeichnis abgelegt
	 * @throws IOException wenn Lesen oder Schreiben abbricht
	 */
	public void saveToFile(InputStream inputStream, String filename) throws IOException {
		saveToFile(inputStream, null, filename);
	}

	/**
	 * 
	 * @param inputStream stream zum Datenschreiben
	 * @param baseDir Verzeichnis-Angabe, z.B. "inhalte", relativ zum Projekt-Download-Verzeichnis
	 * @param filename Dateiname (ohne Pfad), wird relativ zum baseDir verzeichnis abgelegt
	 * @throws IOException wenn Lesen oder Schreiben abbricht
	 */
	public void saveToFile(InputStream inputStream, String baseDir, String filename) throws IOException {
		
		File file, fileDir;
		FileOutputStream fOut = null;
		try {
			String folder = getDirectory().getAbsolutePath();
			if (baseDir != null) {
				folder =  folder + "/" + baseDir;
			}
			fileDir = new File(folder);
			if (!fileDir.isDirectory()) {
				// mkdir creates only one level, so a nested baseDir needs its parent to exist.
				fileDir.mkdir();
			}		
			folder = fileDir.getAbsolutePath();
			folder = folder + "/" + filename;
			file = new File(folder);
			
			fOut = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			
			byte[] bytes = new byte[1024];
			int len = 0;
			
			// Copies bytes directly through fOut; osw is never written to.
			while ((len = inputStream.read(bytes)) > 0) {
				fOut.write(bytes, 0, len);
			}
			
			fOut.close();
			
			osw.flush();
			osw.close();

			// The caller's stream is closed here, and on an error below.
			inputStream.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// A broken-off download is the caller's error, not a saved file.
			close(fOut);
			close(inputStream);
			throw ioe;
		}
	
		
	}

	/**
	 * Einfaches Lesen von String-Inhalt aus Dateien
	 * @param filename Dateiname (ohne Pfad)
	 * @return Inhalt der Datei oder null, wenn die Datei nicht gefunden wurde
	 */
	public String readFromFileNew(String filename) {
		String data = "";

		File file = new File(getDirectory(), filename);
		if (!file.exists()) {
			// Null signals a missing file, while an empty string can also mean a read error.
			data = null;
		} else {
			try {
				data = getStringFromFile(file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	public String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			// Every line, including the last, ends with a newline, and original line endings
			// become newline.
			sb.append(line).append("\n");
		}
		return sb.toString();
	}

	public String getStringFromFile(String filePath) throws Exception {
		File fl = new File(filePath);
		FileInputStream fin = new FileInputStream(fl);
		String ret = convertStreamToString(fin);
		fin.close();
		return ret;
	}

	public InputStream openInputStreamFromFile(String filename)
			throws Exception {

		InputStream is = null;

		File file = new File(getDirectory(), filename);
		if (!file.exists()) {
			is = null;
		} else {
			is = new FileInputStream(file);
		}
		return is;
	}

	public String readFromFile(String filename) {
		String data = "";

		File file = new File(getDirectory(), filename);
		if (!file.exists()) {
			data = null;
		} else {
			try {
				FileInputStream fIn = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(fIn);
				char[] inputBuffer = new char[READ_BLOCK_SIZE];
				String readString;
				int charRead;
				// Appending to a String per block costs quadratic time for large files.
				while ((charRead = isr.read(inputBuffer)) > 0) {
					readString = String.copyValueOf(inputBuffer, 0, charRead);
					data = data + readString;
					inputBuffer = new char[READ_BLOCK_SIZE];
				}
				isr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	/**
	 * Liest ein Bild vom Filesystem ein. Rueckgabewert ist das Bild
	 * 
	 * @param baseDir
	 * @param filename
	 * @return Bild oder null, wenn die Datei nicht existiert
	 */
	public Bitmap readBitmap(String baseDir, String filename) {

		Bitmap bitmap = null;

		String folder = getDirectory().getAbsolutePath();
		if (baseDir != null) {
			folder = folder + "/" + baseDir;
		}
		File file = new File(folder, filename);
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		return bitmap;
	}

	/**
	 * Speichert ein Bild auf dem Filesystem.
	 * 
	 * @param bitmap
	 *            Bild
	 */
	public void saveBitmap(Bitmap bitmap, String filename) {
		saveBitmap(bitmap, null, filename);
	}
	
	/**
	 * Speichert ein Bild auf dem Filesystem.
	 * 
	 * @param bitmap
	 *            Bild
	 */
	public String saveBitmap(Bitmap bitmap, String baseDir, String filename) {
		
		File file, fileDir;
		try {
			String folder = getDirectory().getAbsolutePath();
			if (baseDir != null) {
				folder =  folder + "/" + baseDir;
			}
			fileDir = new File(folder);
			if (!fileDir.isDirectory()) {
				fileDir.mkdir();
			}		
			folder = fileDir.getAbsolutePath();
			filename = folder + "/" + filename;
			file = new File(filename);
			
			FileOutputStream stream = new FileOutputStream(
					file.getAbsolutePath());
			
			
			// The format is picked by substring anywhere in the full path, so a directory named
			// with png also matches; anything else is JPEG at quality 100.
			if (filename.contains("jpg") || filename.contains("jepg")) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			} else if (filename.contains("png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			}
			stream.flush();
			stream.close();

			// An empty result file is removed, but the path is still returned.
			if (file != null && file.length() == 0) {
				file.delete();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return filename;
	}

	
	/** Liest Inhalt einer ZIP-Datei komplett aus
	 * @param outputDir
	 * @param filename
	 */
	public void unzip(String outputDir, String filename) {
		byte[] buffer = new byte[1024];

		String location = getDirectory() + "/" + outputDir + "/";
		File file = new File(location);
		// Unpacks only when the output directory does not exist yet; a second call with the same
		// outputDir does nothing once the first has unpacked.
		if (!file.isDirectory()) {
			file.mkdir();
			ZipInputStream zipInputStream = null;
			FileOutputStream fout = null;
			try {
				String zipFilePath = getDirectory() + "/" + filename;
				String targetPath = new File(location).getCanonicalPath() + File.separator;

				FileInputStream fileInputStream = new FileInputStream(zipFilePath);
				zipInputStream = new ZipInputStream(fileInputStream);
				ZipEntry ze = null;
				while ((ze = zipInputStream.getNextEntry()) != null) {

					// Eintraege ausserhalb des Zielverzeichnisses ueberspringen
					if (!new File(location + ze.getName()).getCanonicalPath().startsWith(targetPath)) {
						continue;
					}

					if (ze.isDirectory()) {
						File fmd = new File(location + ze.getName());
						if (!fmd.isDirectory()) {
							fmd.mkdirs();
						}
						continue;
					}

					// Archives need not list the folders of their files, so they are made here.
					new File(location + ze.getName()).getParentFile().mkdirs();
					fout = new FileOutputStream(location + ze.getName());

					int len = 0;
					while ((len = zipInputStream.read(buffer)) > 0) {
						fout.write(buffer, 0, len);
					}

					zipInputStream.closeEntry();
					fout.close();                   

				}
				zipInputStream.close();

			} catch (Exception e) {
				// Reported, and the partial content removed, so that a later call unpacks again.
				e.printStackTrace();
				close(fout);
				close(zipInputStream);
				deleteFile(file);
			}
		}

	}

	public boolean contentPackageExists(String packageId) {
		boolean isExists = false;
		// Any file or directory with this name counts.
		File file = new File(getDirectory() + "/" + packageId);
		if (file.isDirectory()) {
			isExists = true;
		} else if (file.exists()) {
			isExists = true;
		}

		return isExists;
	}

	/**
	 * Speichert Objekt in filename
	 * @param filename Dateiname
	 * @param object Objekt, welches gespeichtet werden soll
	 */
	public void saveObject(String filename, Object object) {
		File file = new File(getDirectory(), filename);
		try {
            // Object must be Serializable, otherwise the write fails and is only printed.
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(object);
            os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


	}

	/**
	 * Liest Objekt in filename aus
	 * @param filename Dateiname
	 * @return Objekt
     */
	public Object readObject(String filename) {
		File file = new File(getDirectory(), filename);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				ObjectInputStream is = new ObjectInputStream(fis);
				// Returns null for a missing file and for any read or class error alike.
				Object object = is.readObject();
				is.close();
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				close(fis);
			}
		}
		return null;
	}

	/**
	 * Closes a stream left open by an error; a failing close has nothing more to tell.
	 */
	private static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Löscht Datei oder Verzeichnis filename
	 * @param filename Datei oder Verzeichnis
     */
	public void deleteFile(String filename) {
		deleteFile(new File(getDirectory(), filename));
	}

	/**
	 * Loescht Directory und alle Unterordner
	 * @param fileOrDirectory Directory
	 */
	public void deleteFile(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			// listFiles can return null on an I/O error, which would throw here.
			for (File child : fileOrDirectory.listFiles()) {
				deleteFile(child);
			}
		}

		// Children are removed first because a directory can be deleted only when empty.
		fileOrDirectory.delete();
	}

	/**
	 * Gibt formatierten Dateigroessen-String zurueck, max. Einheit = GB
	 * @param fileSize Dateigroesse
	 * @return Groesse mit Groessenangabe
     */
	public static String convertFileSize(long fileSize) {
		// Uses steps of 1024; for example, 1536 gives "1.5 KB". Sizes below 1024 bytes, including
		// 1023, give "0".
		String unit = null;
		float result = fileSize;
		if (result >= 1024) {
			result = (float) (result / 1024.0);
			unit = "KB";
			if (result >= 1024) {
				result = (float) (result / 1024.0);
				unit = "MB";
				if (result >= 1024) {
					result = (float) (result / 1024.0);
					unit = "GB";
				}
			}
		}

		return unit == null ? "0" : result + " " + unit;
	}
}

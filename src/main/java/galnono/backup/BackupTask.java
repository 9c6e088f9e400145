/*
 * Copies a list of app files into a destination folder as a cancellable background task, recording
 * progress in one shared ProgressState. task() creates the destination, allocates the copy buffer,
 * checks local free space, starts the speed tracker and then passes each file to copyFile,
 * stopping at the first failure. copyFile asks conflictPrompt how to treat an existing target,
 * then streams the bytes. For a split apk it instead packs the base apk, an icon and the splits
 * into one zip through saveSplitApp and writeZipEntry. The worker updates progressInfo while a
 * main-handler tick reads it to derive speed and remaining time; onStop sets the cancelled flag
 * that both loops poll.
 */
package galnono.backup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import app.filetask.ScanTask;

import app.progress.ProgressState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.ui.dialog.ProgressDialog;

import files.AppIcons;
import app.files.BitmapUtils;
import app.files.DrawableUtils;
import app.files.FileOpSession;
import app.files.FileOptions;
import app.files.Logger;
import app.files.PathUtils2;
import app.files.ResourceHelper;
import app.files.StreamUtils;

import app.vfs.AppFile;
import app.vfs.BaseFile;
import app.vfs.StorageException;
import app.vfs.StorageIoException;

import menu.TaskContext;

import com.galnono.android.App;
import com.galnono.android.AppPaths;
import com.galnono.android.task.Task;
import com.galnono.android.task.TaskResult;

import media.MediaScanException;
import media.MediaScanFallback;
import media.MediaScanner;

import actions.ArchiveListCommand;

import com.galnono.android.galnono.fvfile.R;

public class BackupTask extends Task {	
	/**
	 * Consumed from the front by task(), so after a run it holds only the files that were never
	 * started.
	 */
	protected List<BaseFile> files = new ArrayList<>();
	private BaseFile destination;
	private Context context;
	
	protected int doneCount = 0;	
	protected boolean cancelled = false;

	/**
	 * Written by the worker through addCopiedBytes, updateFileProgress and addCompletedCount, and
	 * read each second by SpeedTracker on the main handler.
	 */
	protected ProgressState progressInfo = new ProgressState();
	protected ArchiveListCommand conflictPrompt = new ArchiveListCommand();
	
	/**
	 * Allocated by task() before any copy starts; copyFile reads it through getBuffer().
	 */
	private byte[] buffer = null;
	
	private ScanTask archive = null;

	// Samples the copied bytes once per interval and averages them over the last sampleCount intervals.
	private class SpeedTracker {
		private final int sampleCount = 10;
		private final int intervalMs = 1000;

		private long[] speedSamples = new long[sampleCount];
		private int tickCount = 0;
		private int sampleIndex = 0;
		private long sampleSum = 0;
		private Long lastBytes = 0L;

		private Handler handler = null;
		private Runnable updateTask;

		private boolean stopped = false;
		
		/**
		 * Looks back offset slots from sampleIndex, adding sampleCount so the index never goes
		 * negative: with sampleIndex 1 and offset 3 it reads slot (1-3+10)%10 = 8.
		 */
		private long getSpeedSample(int offset) {
			int index = (sampleIndex - offset + sampleCount) % sampleCount;
			return speedSamples[index];
		}

		public SpeedTracker() {
			updateTask = new Runnable() {
				@Override
				public void run() {
					tickCount++;
					ProgressState state = getProgressInfo();
					if (hasProgressListener()) {
						// Bytes copied since the previous tick; sampleSum stays the ring's total
						// by subtracting the sample being overwritten.
						long bytes = state.doneSize - lastBytes;
						sampleSum += bytes - speedSamples[sampleIndex];
						speedSamples[sampleIndex] = bytes;
						lastBytes = state.doneSize;

						// Counts as stalled only after more than three ticks and when this tick
						// and the three before it moved no bytes.
						boolean stalledRecently = bytes == 0 && tickCount > 3
								&& getSpeedSample(1) == 0
								&& getSpeedSample(2) == 0
								&& getSpeedSample(3) == 0;

						// Averages over the seconds the ring covers, capped at sampleCount: on
						// tick 4 with sampleSum 4,000,000 the speed is 4,000,000 / 4.0 = 1,000,000
						// bytes per second. Reports 0 once done or stalled.
						int speed = (state.totalSize > 0 && state.doneSize >= state.totalSize) || stalledRecently
								? 0
								: (int) ((float) sampleSum / (Math.min(tickCount, sampleCount) * intervalMs / 1000.0));
						state.speed = speed;
						state.rate = speed;
						if (state.rate > 0 && state.totalSize >= state.doneSize) {
							// The division comes before the multiply: 3,000,000 bytes left at rate
							// 1,000,000 gives 3 * 1000 = 3000.
							state.remainingTime = (state.totalSize - state.doneSize) / state.rate * 1000;
						} else {
							// With no rate, zero means finished and -1 marks an unknown remaining
							// time.
							if (state.totalSize == state.doneSize) state.remainingTime = 0;
							else state.remainingTime = -1;
						}
						// Samples are taken on every tick, but progress is only pushed while
						// getTaskStatus() returns 1.
						if (getTaskStatus() == 1)
							onProgress(state);
					}

					// Moves to the next slot after writing, so the following tick overwrites the
					// oldest of the ten samples.
					sampleIndex = tickCount % sampleCount;
					if (handler != null && !stopped) {
						handler.postDelayed(updateTask, intervalMs);
					}
				}
			};

			Arrays.fill(speedSamples, 0L);
			// The tick runs on App.mainHandler, while the copying runs in task().
			handler = App.mainHandler;
		}

		public void start() {
			if (handler != null) {
				handler.postDelayed(updateTask, intervalMs);
			}
		}

		public void stop() {
			stopped = true;
			if (handler != null) {
				handler.removeCallbacks(updateTask);
			}
		}
	}
	
	private SpeedTracker speedTracker = new SpeedTracker();
	
	/**
	 * Totals are fixed up front from each file's length(); task() later casts every element to
	 * AppFile.
	 */
	public BackupTask(List files, BaseFile destination, TaskContext ctx) {
		super(ctx);
		this.destination = destination;
		this.context = App.appContext;
		this.files.addAll(files);
		for (BaseFile f : (List<BaseFile>)files) {
			progressInfo.totalSize += f.length();
		}
		progressInfo.totalCount = files.size();
	}
	
	private ProgressDialog progressDialog = null;

	protected boolean progressDialogEnabled = true;

	@Override
	public void createProgressDialog() {
		// Created lazily and only once; it shares conflictPrompt so the dialog can answer
		// conflicts.
		if (progressDialog == null && this.isProgressDialogEnable()) {
			progressDialog = new ProgressDialog(context, this, this.getUiCreator());
			progressDialog.setCancelable(true);
			progressDialog.setConflictHandler(conflictPrompt);
		}
	}

	public byte[] getBuffer() {
		return buffer;
	}
	
	/**
	 * 128 KiB, used for both the plain copy and the zip entries.
	 */
	final static int COPY_BUFFER_SIZE = 0x20000;
	
	/**
	 * While overwrite is true, an existing target goes to conflictPrompt; skipCopy makes an
	 * existing target be written under an alternative name.
	 */
	boolean overwrite = true;
	boolean skipCopy = false;
	
	private boolean copyFile(AppFile file) {
		byte[] buf = getBuffer();
		
		try {
			String destFilePath = file.backupFileName(destination.getAbsolutePath());
			BaseFile destFile = BaseFile.createInstance(destFilePath);
			boolean exists = destFile.exists();
			if (overwrite && exists) {
				// check conflict; action 1: overwrite, 2: skip, 3: cancel, 5: rename
				conflictPrompt.prepare(destFilePath, false, file, destFile);
				conflictPrompt.resolve();
				
				if (conflictPrompt != null) {
					skipCopy = false;
					if (conflictPrompt.applyToAll && conflictPrompt.action == 1)
						overwrite = false;
					if (conflictPrompt.action == 5) {
						skipCopy = true;
					}
				}
				
				// Skip still counts the file and adds its full length to doneSize, so the totals
				// can reach totalSize.
				if (conflictPrompt != null && conflictPrompt.action == 2) {
					countFile(file.getPath());					
					addCopiedBytes(file.getPath(), file.length());
					return true;
				} else if (conflictPrompt != null && conflictPrompt.action == 3) {
					setTaskResult(1, null);
					return false;
				}
			}

			if (exists && skipCopy) {
				String alterName = FileActions.getAlternativeName(destFilePath);
				destFile = BaseFile.createInstance(alterName);
			}
			
			// Adds no bytes; it only records the current file name for the progress display.
			addCopiedBytes(file.getPath(), 0);
			
			// Split apks are zipped as one file instead of being streamed byte for byte.
			if (file.isSplitApk()) {
				if (!saveSplitApp(file, destFile)) {
					return false;
				}
				addCompletedCount(file.getPath(), 1);
				return true;
			}
			
			FileOptions options = new FileOptions();
			// The same options object is passed to both the input and the output stream.
			options.put("fileLength", file.length());
			InputStream in = file.getInputStream(options);
			
			if (in == null) {
				String msg = MessageFormat.format(App.appContext.getString(R.string.failed_to_copy), file.getName());
				setTaskResult(2, new TaskResult.ErrorInfo(msg, null));
				return false;
			}
			OutputStream out;
			// If opening the output fails, the input is closed before the exception is rethrown to
			// the outer catches.
			try {
				out = destFile.getOutputStream(options);
			} catch (Exception e) {
				StreamUtils.close(in);
				throw e;
			}
			updateFileProgress(file.getPath(), file.length(), 0L);

			long readSize = 0;
			int n = 0;
			boolean aborted = false;

			try {
				while (true) {
					if ((n = in.read(buf)) == -1) {
						out.flush();
						break;
					}
					// Cancellation is checked after each read and before the write, so the chunk
					// just read is not written.
					if (this.cancelled) {
						// drop the partly written copy
						if (out != null) {
							try {
								out.close();
								out = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
							destFile.delete();
						}
						aborted = true;
						break;
					}
					out.write(buf, 0, n);
					readSize += n;
					updateFileProgress(file.getPath(), file.length(), readSize);
					
					addCopiedBytes(file.getPath(), n);
				}
			} catch (Exception e) {				
				// An exception from the copy loop is handled here, and the copy is then reported
				// as a failure.
				if (e.getCause() != null && e.getCause() instanceof UnsupportedOperationException) {						
					setTaskResult(5, new TaskResult.ErrorInfo(e.getMessage(), e));
				} else {
					e.printStackTrace();
					String msg = MessageFormat.format(context.getString(R.string.failed_to_copy), file.getName());
					setTaskResult(10000, new TaskResult.ErrorInfo(msg, e));
				}
				aborted = true;
			} finally {
				StreamUtils.close(in);
				if (out != null)
					out.close();
			}
			
			// Returns false when fewer bytes than length() were read, even if no task result was
			// set.
			if (readSize < file.length() || aborted) return false;
			
			addCompletedCount(file.getPath(), 1);

			return true;
		} catch (StorageException e) {
			e.printStackTrace();
			if (e.getCause() != null && e.getCause() instanceof UnsupportedOperationException) {
				setTaskResult(5, new TaskResult.ErrorInfo(e.getMessage(), e));
			} else {
				String msg = e.getMessage();
				TaskResult.ErrorInfo failure = null;
				if (msg != null) {
					failure = new TaskResult.ErrorInfo(msg, e);
				}else {
					msg = MessageFormat.format(context.getString(R.string.failed_to_copy), "");
					failure = new TaskResult.ErrorInfo(msg, e);
				}
				setTaskResult(10000, failure);
			}
			return false;
		} catch (Exception e) {
			// StorageIoException maps to result 12; anything else gets the generic copy-failed
			// result 10000.
			if (e instanceof StorageIoException) {
				setTaskResult(12, new TaskResult.ErrorInfo(e.getMessage(), e));
			} else {
				String msg = MessageFormat.format(context.getString(R.string.failed_to_copy), "");
				setTaskResult(10000, new TaskResult.ErrorInfo(msg, e));
			}
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Writes one source file as one zip entry. Progress adds to currentFileDone, so across all
	 * entries it counts zip bytes against appFile.length(). Any exception is logged and reported
	 * as false.
	 */
	private boolean writeZipEntry(AppFile appFile, BaseFile sourceFile, ZipOutputStream zos, String zipEntryName) {
		InputStream input = null;
		try {
			byte[] data = new byte[COPY_BUFFER_SIZE];
			ZipEntry entry = new ZipEntry(zipEntryName);
			zos.putNextEntry(entry);
			input = sourceFile.getInputStream(null);
			int c;
			while ((c = input.read(data)) != -1) {
				zos.write(data, 0, c);				
				updateFileProgress(appFile.getPath(), appFile.length(), progressInfo.currentFileDone + c);
				addCopiedBytes(appFile.getPath(), c);
			}
			
			zos.closeEntry();
			input.close();			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();		
		} finally {
			StreamUtils.close(input);
		}
		
		return false;
	}
	
	// Packs the base apk, the app icon and all split apks into one uncompressed zip.
	private boolean saveSplitApp(AppFile src, BaseFile dest) {
		Logger.log("FvAppBackupTask", "saveSplitApp " + src.getName());
		try {
			// The icon is written to a fixed temporary path, replaced on each call.
			String iconPath = AppPaths.tmpDir + "/icon.png";
			Drawable dr = AppIcons.getIcon(App.appContext, src.getPackageName(), null);
			Bitmap bitmap = DrawableUtils.toBitmap(dr);
			BitmapUtils.save(bitmap, iconPath);
			
			List<String> paths = new ArrayList<>();
			paths.add(src.getAbsolutePath());
			paths.add(iconPath);
			
			for (String split: src.getSplitPaths()) {
				paths.add(split);
			}

			ZipOutputStream zipOutputStream = new ZipOutputStream(dest.getOutputStream(null));
			updateFileProgress(src.getPath(), src.length(), 0L);
			// Keeping DEFLATED with level NO_COMPRESSION stores the bytes without compressing
			// them. It avoids STORED, which would need size and CRC set on each entry before
			// putNextEntry.
			zipOutputStream.setMethod(ZipOutputStream.DEFLATED);
			zipOutputStream.setLevel(Deflater.NO_COMPRESSION);
			for (String f : paths) {
				BaseFile file = BaseFile.createInstance(f);
				// Entries are named by the last path component only.
				if (!writeZipEntry(src, file, zipOutputStream, PathUtils2.getName(f))) {
					Logger.log("FvAppBackupTask", "saveSplitApp failed");
					zipOutputStream.close();
					return false;
				}
			}
			// writes the central directory, without which the file is no valid zip
			zipOutputStream.close();

			try {
				// A failed media scan falls back to a full rescan; the backup still counts as
				// successful.
				MediaScanner.scan(dest.getAbsolutePath());
			}catch (MediaScanException e){
				e.printStackTrace();
				MediaScanFallback.rescan();
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;		
	}
	
	ProgressState getProgressInfo() {
		return progressInfo;
	}
	
	/**
	 * Accumulates doneSize, while updateFileProgress sets the current file's progress to an
	 * absolute value.
	 */
	protected void addCopiedBytes(String currentFileName, long size) {
		progressInfo.currentName = currentFileName;
		progressInfo.doneSize += size;
	}
	
	protected void updateFileProgress(String currentFileName, long fileSize, long doneSize) {
		progressInfo.currentName = currentFileName;
		progressInfo.currentFileSize = fileSize;
		progressInfo.currentFileDone = doneSize;
	}
	
	protected void addCompletedCount(String currentFileName, int count) {
		progressInfo.currentName = currentFileName;
		progressInfo.completedCount += count;
	}
	
	/**
	 * Only doneCount changes here; completedCount is kept separately by addCompletedCount.
	 */
	protected void countFile(String path) {	
		doneCount ++;					
	}	
	
	
	@Override
	public void hideProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public boolean isProgressDialogShown() {
		if (progressDialog != null) {
			return progressDialog.isShown();
		} else {
			return false;
		}
	}

	@Override
	protected void onFinished() {
		speedTracker.stop();
	}
	
	@Override
	protected void onStop() {
		// Only raises the flag; task() checks it between files and copyFile between reads.
		cancelled = true;
	}
    
	@Override
	public void setContext(Context newContext) {
		super.setContext(newContext);
		// Later dialogs and error messages use the new context.
		context = newContext;				
	}
	
	@Override
	public void showProgressDialog(boolean forceShow) {
		if (isProgressDialogEnable()) {
			createProgressDialog();
			// The same isProgressDialogEnable() check guards creation, so progressDialog is set
			// here.
			progressDialog.show(forceShow);
		}			
	}
	
	@Override
	public boolean task() {
		try {
			FileOpSession.begin();
			if (!destination.exists()) {
				try {
					// Failure is ignored; a missing destination then fails the first copy.
					destination.mkdirs();
				} catch (Exception e) {
					// ignored, a missing destination fails the copy later
				}
			}
	    	
	    	// Returns inside the try, so the finally block still releases the prompt and ends the
	    	// session.
	    	if (files.size() == 0) return true; // do nothing
			
			buffer = new byte[COPY_BUFFER_SIZE];

			// Free space is checked only for local destinations and only for the bytes not yet
			// counted as done.
			if (PathUtils2.isLocalPath(destination.getPath()) && progressInfo.totalSize > 0) {
				TaskResult.ErrorInfo failure = checkLocalDestSpaceAvailable(destination.getAbsolutePath(), progressInfo.totalSize - progressInfo.doneSize);
				if (failure != null) {
					setTaskResult(6, failure);
					return false;
				}
			}
			
			speedTracker.start();

			// Each file is removed before it is copied, so a file that fails is no longer in
			// files.
			for (; files.size()>0; ) {
				if (cancelled) return false;

				AppFile file = (AppFile) files.remove(0);
				if (!copyFile(file)) {	
					return false;
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			if (e.getCause() != null && e.getCause() instanceof UnsupportedOperationException) {
				setTaskResult(5, new TaskResult.ErrorInfo(e.getMessage(), e));
			} else {
				setTaskResult(10000, new TaskResult.ErrorInfo(e.getMessage(), e));

				// After an unexpected error the free space is checked again, and a shortage
				// replaces the result with 6.
				if (progressInfo.totalSize > 0) {
					TaskResult.ErrorInfo failure = checkLocalDestSpaceAvailable(destination.getAbsolutePath(), progressInfo.totalSize - progressInfo.doneSize);
					if (failure != null) {
						setTaskResult(6, failure);
					}
				}
			}

			return false;
		} finally {
			// Runs on every exit from the try, including early returns and cancellation.
			conflictPrompt.release();
			FileOpSession.end();
		}
		return true;
	}	
	
	@Override
	public int getTaskType() {
		return 1;
	}
	
	@Override
	public String getRunningTitle() {
		return ResourceHelper.getString(R.string.action_copy)+ResourceHelper.getString(R.string.action_etc);
	}

	@Override
	public String getSuccessTitle() {
		return ResourceHelper.getString(R.string.action_copy)+"-"+ResourceHelper.getString(R.string.task_success);
	}

	@Override
	public String getFailedTitle() {
		return ResourceHelper.getString(R.string.action_copy)+"-"+ResourceHelper.getString(R.string.task_fail);
	}
}

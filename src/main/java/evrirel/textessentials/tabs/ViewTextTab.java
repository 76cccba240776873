/*
 * Shows a text file read-only in a scrolling text area that becomes a tab of the main window.
 * handleLoad lets the user pick a file, makeView fills the area, and the pane then adds itself to
 * the main tabbed pane under the file's name. The chooser offers whatever getExtensions returns.
 */
package evrirel.textessentials.tabs;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.DefaultCaret;

import org.apache.commons.io.IOUtils;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.Helper;

public class ViewTextTab
	extends JScrollPane
{

	protected JTextArea tArea;

	public static ViewTextTab create(MainGUI mainGUI)
	{
		return new ViewTextTab(mainGUI, new JTextArea());
	}

	public ViewTextTab(MainGUI mainGUI, JTextArea textArea)
	{
		super(textArea);
		this.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		this.tArea=textArea;

		this.tArea.setEditable(false);
		this.tArea.setFont(Helper.createEditFont());
		this.tArea.setForeground(Color.BLACK);
		this.tArea.setBackground(Color.WHITE);

		// With ALWAYS_UPDATE the caret moves on every document change, whichever thread makes it.
		DefaultCaret caret = (DefaultCaret) this.tArea.getCaret();
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
	}

	static FileNameExtensionFilter[] _exts = new FileNameExtensionFilter[]{
			new FileNameExtensionFilter("Text Files (*.txt)", "txt"),
	};

	public FileNameExtensionFilter[] getExtensions()
	{
		return _exts;
	}

	public void handleLoad(MainGUI mainGUI)
	{
		JFileChooser fileSelect = new JFileChooser();
		fileSelect.setCurrentDirectory(mainGUI.getLastDirFromConfig());

		// A File stored as a client property overrides the configured directory, so the chooser
		// opens beside that file.
		File _file = (File) this.getClientProperty(File.class);
		if(_file!=null) { fileSelect.setCurrentDirectory(_file.getParentFile()); }

		fileSelect.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// Each filter is also made current in turn, so the last one in the array ends up selected.
		for (FileNameExtensionFilter _f : this.getExtensions())
		{
			fileSelect.addChoosableFileFilter(_f);
			fileSelect.setFileFilter(_f);
		}

		int rc = fileSelect.showOpenDialog(this);
		// A cancelled or failed dialog leaves the tab unadded and the config unchanged.
		if (rc == JFileChooser.APPROVE_OPTION)
		{
			makeView(mainGUI, fileSelect.getSelectedFile());

			mainGUI.setLastDirToConfig(fileSelect.getSelectedFile().getParentFile());
			this.setName(fileSelect.getSelectedFile().getName());
			mainGUI._tabbedPane2.addTab(this.getName(), this);
			mainGUI._tabbedPane2.repaint();
		}
	}

	public void makeView(MainGUI mainGUI, File file)
	{
		// The file is read later on the event thread as UTF-8; if reading fails, the exception
		// message replaces the text.
		SwingUtilities.invokeLater(() -> {
			try {
				tArea.setText(IOUtils.toString(file.toURL(), StandardCharsets.UTF_8));
			} catch (Exception _ex) {
				tArea.setText(_ex.getMessage());
			}
		});
	}

}

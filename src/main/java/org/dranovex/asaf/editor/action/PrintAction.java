/*
 * Prints the selected tab's text editor through the Java Print Service API. isEnabled requires a
 * selected, savable tab. processAction builds default request attributes and finds the print
 * services that accept Printable data. The user then picks a service and settings in the standard
 * print dialog, and the pane is submitted as the document. A missing service or a print failure is
 * shown in an error dialog.
 */
package org.dranovex.asaf.editor.action;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.Sides;
import javax.swing.JOptionPane;

import org.fife.ui.rsyntaxtextarea.TextEditorPane;
import org.dranovex.asaf.AppAction;
import org.dranovex.asaf.FileTab;
import org.dranovex.asaf.ResourceMap;
import org.dranovex.asaf.frame.FrameView;
import org.dranovex.asaf.task.Task;

public class PrintAction extends AppAction {

  private static final long serialVersionUID = 3286844311379446571L;

  private FrameView frameView;

  public PrintAction(FrameView frameView) {
    this.frameView = frameView;
    Map<String, Object> bindings = new HashMap<String, Object>();

    bindings.put("action.name", "print");
    bindings.put("action.group", "file");
    bindings.put("action.menu.priority", 800);
    bindings.put("action.menu.path", "file#100");
    bindings.put("action.menu.separator", "#790::#810");
    bindings.put("action.toolbar.priority", 300);
    bindings.put("action.toolbar.separator", "#310");

    activate(null, bindings);
  }

  @Override
  public boolean isEnabled() {
    FileTab selectedTab = this.frameView.getSelectedFileTab();
    if (selectedTab == null || !selectedTab.isSavable()) {
      return false;
    }
    return true;
  }

  @Override
  public Task<?, ?> processAction(final ActionEvent event) {

    // Assumes a selected tab exists, which isEnabled guarantees when the action is fired through
    // the enabled UI.
    TextEditorPane textEditor = this.frameView.getSelectedFileTab().getTextEditorPane();

    // SERVICE_FORMATTED.PRINTABLE means the printed data is a java.awt.print.Printable object,
    // here the editor pane itself.
    DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;

    PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
    // The job is named after the file's full path; a null locale uses the default one.
    JobName jobName = new JobName(textEditor.getFileFullPath(), null);
    aset.add(jobName);
    aset.add(new Copies(1));
    aset.add(Sides.ONE_SIDED);
    // These attributes are the dialog's starting values: one copy, one-sided, portrait.
    aset.add(OrientationRequested.PORTRAIT);

    PrintService[] services = PrintServiceLookup.lookupPrintServices(flavor, null);
    // Without any service that can handle Printable data, the user gets an error and no dialog
    // appears.
    if (services == null || services.length == 0) {
      JOptionPane.showMessageDialog(null, ResourceMap.getString("errorNoPrintServices.text"), ResourceMap.getString("error.Dialog.title"), JOptionPane.ERROR_MESSAGE);
      return null;
    }
    // The dialog is placed at screen position (200, 200) with no parent frame. It preselects the
    // default service and writes the user's choices back into aset, so the job below uses the
    // edited settings.
    PrintService ps = ServiceUI.printDialog(null, 200, 200,
            services, PrintServiceLookup.lookupDefaultPrintService(),
            flavor, aset);

    // A null service means the dialog was cancelled, so nothing is printed.
    if (ps != null) {
      DocPrintJob job = ps.createPrintJob();
      // The pane is passed as print data without a document attribute set; job settings travel in
      // aset.
      SimpleDoc doc = new SimpleDoc(textEditor, flavor, null);
      try {
        job.print(doc, aset);
      } catch (PrintException ex) {
        ex.printStackTrace();
        JOptionPane.showMessageDialog(null, ex.getMessage(), ResourceMap.getString("error.Dialog.title"), JOptionPane.ERROR_MESSAGE);
      }
    }

    return null;
  }

}

/*
 * A navigation tree control that keeps its own selected-item property in step with its selection
 * model and shares that property with a view-model through a bidirectional binding made in
 * setViewModel. Menu, context-menu and key handlers create, rename, edit and remove tree items.
 * New items go under a group derived from the current selection, and each create or edit step ends
 * with a sort delegated to the view-model. setViewModel must be called before the handlers and
 * sort run, because they read the view-model.
 */
package brirolia.fx.scene.control;

import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.Callback;

import brirolia.fx.scene.BriroLiaViewModel;
import brirolia.fx.scene.ReportViewModel;
import brirolia.fx.scene.ReportWindowController;
import brirolia.model.Playlist;

import toolbox.fx.FxUtil;
import toolbox.fx.dialog.DialogResponse;
import toolbox.io.Resources;

/**
 * A {@link TreeView} for navigation on the tag-database.
 */
public class NavTreeView extends TreeView<NavItem> implements Initializable {

  /**
   * Null until setViewModel is called; sort and the handleNew* handlers dereference it.
   */
  private BriroLiaViewModel viewModel;

  @FXML
  private MenuItem cmenuItemNewReport;
  @FXML
  private MenuItem cmenuItemNewPlaylist;
  /**
   * Edit and delete are disabled by the bindings in initialize whenever nothing is selected.
   */
  @FXML
  private MenuItem cmenuItemEdit;
  @FXML
  private MenuItem cmenuItemDelete;

  /**
   * Mirror of the selection model's selected item, where null means no selection; setViewModel
   * binds it bidirectionally to the view-model's selected-item property.
   */
  private final ObjectProperty<TreeItem<NavItem>> selectedTreeItemProp =
      new SimpleObjectProperty<>(this, "selectedTreeItem", null);

  /**
   * Returns the selected {@link TreeItem} of this {@link NavTreeView}.
   *
   * @return The selected item.
   */
  public TreeItem<NavItem> getSelectedTreeItem() {
    return selectedTreeItemProp.getValue();
  }

  /**
   * Sets the selected {@link TreeItem} of this {@link NavTreeView}.
   *
   * @param treeItem the selected item.
   */
  public void setSelectedTreeItem(TreeItem<NavItem> treeItem) {
    selectedTreeItemProp.set(treeItem);
  }

  /**
   * Returns the selected tree item property object.
   *
   * @return The selected item property object.
   */
  public ObjectProperty<TreeItem<NavItem>> selectedTreeItemProperty() {
    return selectedTreeItemProp;
  }

  public NavTreeView() {
    FxUtil.loadControl("brirolia", this, "NavTreeView.fxml");

    // Property-to-selection direction: null clears the selection, any other item is selected. The
    // two listeners feed each other, but the loop stops because a JavaFX property notifies change
    // listeners only when its value actually changes.
    selectedTreeItemProp.addListener(
        (ChangeListener<TreeItem<NavItem>>) (observable, oldValue, newValue) -> {
          if (newValue == null) {
            getSelectionModel().clearSelection();
          } else {
            getSelectionModel().select(newValue);
          }
        }
    );

    // Selection-to-property direction, so clicks in the tree reach the property and, through the
    // binding, the view-model.
    getSelectionModel().selectedItemProperty().addListener(
        (ChangeListener<TreeItem<NavItem>>) (observable, oldValue, newValue)
            -> selectedTreeItemProp.set(newValue)
    );

    // The cast holds because the factory is installed on this control, so each cell gets this
    // NavTreeView.
    setCellFactory(new Callback<TreeView<NavItem>, TreeCell<NavItem>>() {
      @Override
      public TreeCell<NavItem> call(TreeView<NavItem> treeView) {
        return new NavTreeCell((NavTreeView) treeView);
      }
    });

  }

  @Override
  public void initialize(URL location, ResourceBundle resources) {
    // These bindings track the selection live, so the two items re-enable as soon as something is
    // selected.
    cmenuItemEdit.disableProperty().bind(getSelectionModel().selectedItemProperty().isNull());
    cmenuItemDelete.disableProperty().bind(getSelectionModel().selectedItemProperty().isNull());
  }

  /*
   * PUBLIC
   */

  /**
   * Sets the view-model for this navigation tree view.
   *
   * @param viewModel the tag-database view-model.
   */
  public void setViewModel(final BriroLiaViewModel viewModel) {
    assert viewModel != null : "viewModel is null";
    this.viewModel = viewModel;
    // The tree shows the view-model's item tree directly, so adding, removing or replacing items
    // here changes that tree.
    setRoot(viewModel.getRootTreeItem());
    // bindBidirectional first copies this view's current selection into the view-model's property,
    // then keeps both in step.
    viewModel.selectedTreeItemProperty().bindBidirectional(selectedTreeItemProperty());
  }

  /**
   * Returns the view-model of this navigation tree view.
   *
   * @return The view-model.
   */
  public BriroLiaViewModel getViewModel() {
    return viewModel;
  }

  /**
   * Removes the selected {@link TreeItem} along with its children (if any).
   */
  public void removeSelectedTreeItem() {
    @SuppressWarnings("unchecked")
    final TreeItem<NavItem> selectedTreeItem = getSelectionModel().getSelectedItem();
    // The root is never removed; it has no parent to remove it from.
    if (selectedTreeItem == null || selectedTreeItem == getRoot()) {
      return;
    }

    final TreeItem<NavItem> parent = selectedTreeItem.getParent();

    // A leaf is removed without asking; only an item with children asks for confirmation.
    if (!selectedTreeItem.getChildren().isEmpty()) {
      final Optional<ButtonType> answer =
          new Alert(Alert.AlertType.CONFIRMATION,
              Resources.get("brirolia", "msg_confirm_delete_group"),
              ButtonType.YES, ButtonType.NO).showAndWait();
      if (answer.isPresent() && answer.get() != ButtonType.YES) {
        return;
      }
    }
    // Removing the item from its parent's children takes its whole subtree with it.
    parent.getChildren().remove(selectedTreeItem);
  }

  public void editSelectedTreeItem() {
    @SuppressWarnings("unchecked")
    final TreeItem<NavItem> selectedTreeItem = getSelectionModel().getSelectedItem();
    if (selectedTreeItem == null || selectedTreeItem == getRoot()) {
      return;
    }

    if (selectedTreeItem == null || selectedTreeItem == getRoot()) {
      return;
    }

    // The branch is chosen by item kind, checked in order: group, then playlist, then report.
    if (selectedTreeItem.getValue().isGroup()) {
      final TextInputDialog dialog = new TextInputDialog(selectedTreeItem.getValue().getName());
      dialog.setTitle("NTag");
      dialog.setHeaderText(Resources.get("brirolia", "msg_rename_group"));
      dialog.setContentText("Name:");
      dialog.setResizable(true);
      dialog.getEditor().setMinWidth(300);

      Optional<String> result = dialog.showAndWait();
      if (result.isPresent()) {
        String name = result.get().trim();
        if (name.length() > 0) {
          // The new NavItem is given the item's current expanded flag along with the trimmed name;
          // a blank name leaves the value unchanged.
          selectedTreeItem.setValue(new NavItem(name, selectedTreeItem.isExpanded()));
        }
        // Sorting can move the renamed item among its siblings, so it is selected again
        // afterwards.
        sort(selectedTreeItem.getParent());
        getSelectionModel().select(selectedTreeItem);
      }
    } else if (selectedTreeItem.getValue().getPlaylist() != null) {
      final TextInputDialog dialog =
          new TextInputDialog(selectedTreeItem.getValue().getPlaylist().getName());
      dialog.setTitle("NTag");
      dialog.setHeaderText(Resources.get("brirolia", "msg_rename_playlist"));
      dialog.setContentText("Name:");
      dialog.setResizable(true);
      dialog.getEditor().setMinWidth(300);

      Optional<String> result = dialog.showAndWait();
      if (result.isPresent()) {
        String name = result.get().trim();
        if (name.length() > 0) {
          NavItem item = selectedTreeItem.getValue();
          // The playlist is renamed in place and stored back in a new NavItem, so the cell shows
          // the new name.
          item.getPlaylist().setName(name);
          selectedTreeItem.setValue(new NavItem(item.getPlaylist()));
          sort(selectedTreeItem.getParent());
          getSelectionModel().select(selectedTreeItem);
        }
      }
    } else if (selectedTreeItem.getValue().getReport() != null) {
      // The tree item's value is replaced only when the dialog returns OK, with a new NavItem
      // built from the edited report.
      final ReportViewModel reportViewModel = new ReportViewModel(selectedTreeItem.getValue().getReport());
      if (FxUtil.showDialog(
          "brirolia", Resources.get("brirolia", "mnu_edit_report"), reportViewModel,
          ReportWindowController.class.getResource("ReportWindow.fxml"),
          null,
          640, 340).getRespone() == DialogResponse.OK) {
        selectedTreeItem.setValue(new NavItem(reportViewModel.toReport()));
        sort(selectedTreeItem.getParent());
        // Clearing first makes the selected item go through null and back, so the selection
        // listeners and the view-model see a change even though the same item is reselected.
        getSelectionModel().clearSelection();
        getSelectionModel().select(selectedTreeItem);
      }



    } else {
      // Reached when an item is not a group and carries neither a playlist nor a report.
      new Alert(Alert.AlertType.ERROR, "The selected TreeItem has a illegal state!",
          ButtonType.OK).showAndWait();
    }

  }

  /**
   * Sorts the children of the {@link TreeItem} passed in as a parameter, using the view-model.
   *
   * @param parentItem The parent {@code TreeItem} whose children should be sorted.
   */
  public void sort(TreeItem<NavItem> parentItem) {
    // Requires setViewModel to have been called.
    viewModel.sort(parentItem);
  }

  /*
   * EVENTS
   */

  /**
   * Handles the "remove" event from menu or context menu.
   *
   * @param actionEvent The event-generating object.
   */
  @FXML
  public void handleRemoveSeletedTreeItem(ActionEvent actionEvent) {
    removeSelectedTreeItem();
  }

  @FXML
  public void handleEditSeletedTreeItem(ActionEvent actionEvent) {
    editSelectedTreeItem();
  }

  @FXML
  public void handleNewReport(ActionEvent actionEvent) {
    // Target parent: with no selection the root is used; a selected group receives the report
    // itself; a selected non-group passes it to its own parent, so the report becomes a sibling of
    // the playlist or report that is selected.
    TreeItem<NavItem> parentItem = viewModel.getSelectedTreeItem();
    if (parentItem == null) {
      parentItem = viewModel.getRootTreeItem();
    } else if (parentItem.getValue().isGroup() == false) {
      parentItem = parentItem.getParent();
    }

    final ReportViewModel reportViewModel = new ReportViewModel();

    if (FxUtil.showDialog(
        "brirolia", Resources.get("brirolia", "mnu_new_report"), reportViewModel,
        ReportWindowController.class.getResource("ReportWindow.fxml"),
        null,
        640, 340).getRespone() == DialogResponse.OK) {
      // The report is added only on OK, and sorting then places it among its new siblings.
      parentItem.getChildren().add(new NavTreeItem(reportViewModel.toReport()));
      sort(parentItem);
    }
  }

  @FXML
  public void handleNewPlaylist(ActionEvent actionEvent) {

    final TextInputDialog dialog = new TextInputDialog("unnamed");
    dialog.setTitle("NTag");
    dialog.setHeaderText(Resources.get("brirolia", "msg_new_playlist"));
    dialog.setContentText("Name:");
    dialog.setResizable(true);
    dialog.getEditor().setMinWidth(300);

    Optional<String> result = dialog.showAndWait();
    if (result.isPresent()) {
      // The editor text is read directly; a blank or all-space entry becomes "unnamed".
      String name = dialog.getEditor().getText().trim();
      if (name.length() == 0) {
        name = "unnamed";
      }
      // Same target rule as for new reports: root when nothing is selected, the parent of a
      // selected non-group item.
      TreeItem<NavItem> parentItem = viewModel.getSelectedTreeItem();
      if (parentItem == null) {
        parentItem = viewModel.getRootTreeItem();
      }
      if (parentItem.getValue().isGroup() == false) {
        parentItem = parentItem.getParent();
      }
      parentItem.getChildren().add(new NavTreeItem(new Playlist(name)));
      sort(parentItem);
    }

  }

  /**
   * Handles "new group" event from menu or context menu.
   *
   * @param actionEvent The event-generating object.
   */
  @FXML
  public void handleNewGroup(ActionEvent actionEvent) {
    // Both choices use OK_DONE, so either one confirms the dialog; the result converter tells them
    // apart.
    ButtonType newGroupSiblingType =
        new ButtonType(Resources.get("brirolia","lbl_sibling_group"), ButtonBar.ButtonData.OK_DONE);
    ButtonType newGroupChildType =
        new ButtonType(Resources.get("brirolia","lbl_child_group"), ButtonBar.ButtonData.OK_DONE);

    // Create the custom dialog.
    final TextInputDialog dialog = new TextInputDialog("unnamed");
    dialog.setTitle("NTag");
    dialog.setHeaderText(Resources.get("brirolia","msg_new_group"));
    dialog.setContentText("Name:");
    dialog.setResizable(true);
    dialog.getDialogPane().getButtonTypes().setAll(
        newGroupSiblingType, newGroupChildType, ButtonType.CANCEL);
    dialog.getEditor().setMinWidth(300);

    // Maps the pressed button to a token; Cancel maps to null, so showAndWait returns an empty
    // Optional and no group is added.
    dialog.setResultConverter(dialogButton -> {
      if (dialogButton == newGroupSiblingType) {
        return "sibling";
      }
      if (dialogButton == newGroupChildType) {
        return "child";
      }
      else {
        return null;
      }
    });

    Optional<String> result = dialog.showAndWait();
    if (result.isPresent()) {
      // The name comes from the editor because the dialog result holds only the sibling or child
      // token.
      String name = dialog.getEditor().getText().trim();
      if (name.length() == 0) {
        name = "unnamed";
      }

      TreeItem<NavItem> parentItem = viewModel.getSelectedTreeItem();
      if (parentItem == null) {
        parentItem = viewModel.getRootTreeItem();
      }

      // Example: with group A selected under the root, "sibling" adds the new group to the root
      // and "child" adds it inside A. With playlist P selected inside A, both choices add it to A,
      // since P is not a group.
      if ("sibling".equals(result.get())) {
        // When the root itself is selected, a sibling group cannot be placed beside it, so the new
        // group goes inside the root instead.
        if (parentItem != getRoot()) {
          parentItem = parentItem.getParent();
        }
      }

      else { // sub-group selected
        if (parentItem.getValue().isGroup() == false) {
          parentItem = parentItem.getParent();
        }
      }
      // The new group is added under the chosen parent, then sorted among its siblings.
      parentItem.getChildren().add(new NavTreeItem(name));
      sort(parentItem);
    }
  }

  /**
   * Handles key-presses for this {@link TreeView}
   * @param event The key event; DELETE removes the selected item.
   */
  @FXML
  private void handleTreeViewKeyPressed(KeyEvent event) {
    // The DELETE key follows the same path as the remove menu item, including the confirmation for
    // items with children.
    if (event.getCode().equals(KeyCode.DELETE)) {
      removeSelectedTreeItem();
    }
  }


}

package brirolia.fx.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Desktop;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import javafx.util.converter.LocalDateStringConverter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.api.FxRobotInterface;
import org.testfx.util.WaitForAsyncUtils;

import ntag.fx.scene.control.converter.FileSizeConverter;

import brirolia.BriroLia;
import brirolia.TestFiles;
import brirolia.fx.scene.control.AlbumTrackItem;
import brirolia.fx.scene.control.NavItem;
import brirolia.fx.scene.control.NavTreeView;
import brirolia.fx.scene.control.ReportRuleEditor;
import brirolia.fx.scene.control.SongTableView;
import brirolia.io.BriroLiaProperties;
import brirolia.io.db.ConnectionManager;
import brirolia.io.db.SongDatabase;
import brirolia.model.Playlist;
import brirolia.model.Song;
import brirolia.model.report.ReportField;
import brirolia.model.report.RuleType;
import brirolia.task.ImportSongsTask;

import toolbox.fx.FxUtil;
import toolbox.io.Resources;

/**
 * Starts the program as BriroLia.start does and drives its main window like a user. The tests
 * share the one started program and run in order.
 */
@TestMethodOrder(OrderAnnotation.class)
class MainWindowTest {

	@TempDir
	static Path dir;

	static final Path WORK = Paths.get(System.getProperty("user.dir"));

	/** Makes the titles unique, since the database keeps the songs of earlier runs. */
	static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	static final String ALPHA = "Alpha" + RUN, BETA = "Beta" + RUN, GAMMA = "Gamma" + RUN, DELTA = "Delta" + RUN;

	/** Exceptions the JavaFX thread did not catch. */
	static final List<Throwable> uncaught = new CopyOnWriteArrayList<>();

	static FxRobot robot;
	static Path a, b, c;

	@BeforeAll
	static void startProgram() throws Exception {
		TestFiles.fx();
		// a first run has no settings and no navigator file; the preferences are shared with the
		// other test classes in this JVM, so they go back to a first run's values too
		Files.deleteIfExists(WORK.resolve("brirolia.ini"));
		Files.deleteIfExists(WORK.resolve("sidebar.xml"));
		BriroLiaProperties properties = new BriroLiaProperties();
		properties.setBinaryUnit(true);
		properties.setFileMonitorPaths(List.of());

		TestFiles.database();
		a = TestFiles.mp3(dir.resolve("album"), "a.mp3", ALPHA, "Abba", "Gold", 0x00FF00);
		b = TestFiles.mp3(dir.resolve("album"), "b.mp3", BETA, "Beatles", "Gold", null);
		c = TestFiles.mp3(dir.resolve("album2"), "c.mp3", GAMMA, "Cream", "Fresh", null);
		new ImportSongsTask(List.of(a, b, c)).executeTask();

		robot = new FxRobot();
		TestFiles.onFx(() -> {
			Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
				e.printStackTrace();
				uncaught.add(e);
			});
			return null;
		});
		// start blocks in the first-run settings dialog, so it is not waited for
		Platform.runLater(() -> new BriroLia().start(new Stage()));
	}

	@Test
	@Order(1)
	void startShowsMainWindowAndFirstRunSettings() throws Exception {
		Stage settings = window(Resources.get("brirolia", "mnu_settings"));
		assertTrue(FxUtil.getPrimaryStage().isShowing());
		assertTrue(tree().isVisible() && table().isVisible());
		assertNotNull(cell(tree(), "Navigator"));
		try (ResultSet rs = ConnectionManager.getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM MEDIA")) {
			assertTrue(rs.next());
		}

		// the tagging settings stand-in opens over the settings and closes again
		click(settings, "Tagging settings...");
		Stage tagging = window("Tag Settings");
		answer(tagging, "Close");

		RadioButton binary = robot.from(settings.getScene().getRoot()).lookup("#binaryRadioButton").query();
		assertTrue(binary.isSelected());
		click(settings, Resources.get("brirolia", "lbl_decimal_units"));
		ComboBox<Locale> language = robot.from(settings.getScene().getRoot()).lookup("#languageComboBox").query();
		robot.interact(() -> language.setValue(Locale.GERMAN));
		answer(settings, "OK");
		Path ini = WORK.resolve("brirolia.ini");
		assertTrue(Files.readAllLines(ini).containsAll(List.of("Binary_Unit=false", "language=de")));
		assertFalse(FileSizeConverter.binaryMode);

		// the dialogs opened after that read German, until English is chosen again
		menu("File", "Settings");
		Stage german = window("Einstellungen");
		assertNotNull(labeled(german.getScene().getRoot(), "Sprache:"));
		ComboBox<Locale> choice = robot.from(german.getScene().getRoot()).lookup("#languageComboBox").query();
		robot.interact(() -> choice.setValue(Locale.ENGLISH));
		answer(german, "OK");
		assertEquals("Settings", Resources.get("brirolia", "mnu_settings"));

		// the song table's context menu opens before any navigator item is selected
		robot.clickOn(table(), MouseButton.SECONDARY);
		await(() -> robot.listWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing()).findFirst().orElse(null));
		robot.type(KeyCode.ESCAPE);
		assertEquals(List.of(), uncaught);
	}

	@Test
	@Order(2)
	void navigatorMakesRenamesAndDeletesItems() throws Exception {
		TreeItem<NavItem> root = model().getRootTreeItem();

		newGroup("Crate", "Child group");
		TreeItem<NavItem> box = await(() -> child(root, "Crate"));
		clickCell(tree(), "Crate");
		menu("Navigator", "Edit");
		Stage dialog = window("NTag");
		fill(dialog, "Box");
		answer(dialog, "OK");
		await(() -> cell(tree(), "Box"));

		// a new playlist goes into the selected group
		clickCell(tree(), "Box");
		menu("Navigator", "New playlist");
		dialog = window("NTag");
		fill(dialog, "Mix");
		answer(dialog, "OK");
		TreeItem<NavItem> mix = await(() -> child(box, "Mix"));
		assertNotNull(mix.getValue().getPlaylist());

		clickCell(tree(), "Box").type(KeyCode.RIGHT);
		// the renamed group's item, which sidebar.xml saves, keeps the state
		until(() -> box.isExpanded());
		assertTrue(box.getValue().isExpanded());
		clickCell(tree(), "Mix");
		menu("Navigator", "Edit");
		dialog = window("NTag");
		fill(dialog, "Party");
		answer(dialog, "OK");
		await(() -> cell(tree(), "Party"));
		assertEquals("Party", child(box, "Party").getValue().getPlaylist().getName());

		// a sibling of Box goes to the root, a child into the selected group
		clickCell(tree(), "Box");
		newGroup("Trash", "Sibling group");
		TreeItem<NavItem> trash = await(() -> child(root, "Trash"));
		clickCell(tree(), "Trash");
		newGroup("Inner", "Child group");
		TreeItem<NavItem> inner = await(() -> child(trash, "Inner"));

		// a group dropped on its own child group stays, and a drop below the last item is refused
		clickCell(tree(), "Trash").type(KeyCode.RIGHT);
		robot.drag(await(() -> cell(tree(), "Inner"))).moveBy(0, 60).moveBy(5, 5).drop();
		robot.drag(cell(tree(), "Trash")).dropTo(cell(tree(), "Inner"));
		WaitForAsyncUtils.waitForFxEvents();
		assertEquals(root, trash.getParent());
		assertEquals(trash, inner.getParent());
		assertEquals(List.of(), uncaught);

		// a group with children is deleted only after the user confirms
		clickCell(tree(), "Trash").type(KeyCode.DELETE);
		Stage confirm = window("Confirmation");
		answer(confirm, "Yes");
		until(() -> !root.getChildren().contains(trash));
		assertTrue(root.getChildren().contains(box));
	}

	@Test
	@Order(3)
	void playlistListsSongsRemovesAndShuffles() throws Exception {
		Playlist party = playlist("Party");
		Path gone = dir.resolve("gone.mp3");
		TestFiles.onFx(() -> party.getTracks().addAll(List.of(a.toString(), gone.toString(), b.toString(), c.toString())));

		clickCell(tree(), "Box");
		clickCell(tree(), "Party");
		Stage error = window("Error");
		DialogPane pane = (DialogPane) error.getScene().getRoot().lookup(".dialog-pane");
		assertEquals(Resources.get("brirolia", "msg_missing_pl_tracks"), pane.getHeaderText());
		assertTrue(((TextArea) pane.getExpandableContent()).getText().contains(gone.toString()));
		answer(error, "OK");

		assertEquals(List.of(ALPHA, BETA, GAMMA), titles());
		assertEquals("3", label("#fileCountToolbar"));
		assertEquals(FileSizeConverter.format(Files.size(a) + Files.size(b) + Files.size(c), false), label("#fileSizeToolbar"));
		clickCell(table(), ALPHA);
		until(() -> "1".equals(label("#selFileCountToolbar")));

		// sorted by title, descending: the rows stand in another order than the playlist's songs
		robot.clickOn(labeled(table(), "Title")).clickOn(labeled(table(), "Title"));
		until(() -> titles().equals(List.of(GAMMA, BETA, ALPHA)));
		robot.drag(cell(table(), ALPHA)).dropTo(cell(table(), GAMMA));
		until(() -> party.getTracks().equals(List.of(b.toString(), a.toString(), c.toString())));
		// a row dropped on itself stays where it is, once
		robot.drag(cell(table(), BETA)).moveBy(40, 0).drop();
		WaitForAsyncUtils.waitForFxEvents();
		assertEquals(List.of(b.toString(), a.toString(), c.toString()), party.getTracks());
		clickCell(table(), GAMMA).clickOn(cell(table(), GAMMA), MouseButton.SECONDARY);
		popupItem("Remove from playlist");
		until(() -> titles().equals(List.of(BETA, ALPHA)));
		assertEquals(List.of(b.toString(), a.toString()), party.getTracks());
		assertEquals("2", label("#fileCountToolbar"));

		menu("Songs", "Shuffle");
		WaitForAsyncUtils.waitForFxEvents();
		assertEquals("2", label("#fileCountToolbar"));
		assertEquals(Set.of(ALPHA, BETA), Set.copyOf(titles()));
		assertEquals(Set.of(a.toString(), b.toString()), Set.copyOf(party.getTracks()));
		assertEquals(2, party.getTracks().size());

		// burning writes the listed songs, in playlist order, as a DXP compilation into the temp folder
		File burnDir = new File(System.getProperty("java.io.tmpdir"), "brirolia");
		Set<File> earlier = burnDir.exists() ? Set.of(burnDir.listFiles()) : Set.of();
		menu("File", "Burn playlist...");
		File dxp = await(() -> burnDir.exists() ? Arrays.stream(burnDir.listFiles()).filter(f -> !earlier.contains(f)).findFirst().orElse(null) : null);
		until(() -> Files.readString(dxp.toPath()).endsWith("</layout>\n"));
		String compilation = Files.readString(dxp.toPath());
		int first = compilation.indexOf("path=\"" + party.getTracks().get(0) + "\"");
		assertTrue(first > 0 && first < compilation.indexOf("path=\"" + party.getTracks().get(1) + "\""), compilation);
		// the desktop hand-off that follows fails where the desktop cannot browse
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			answer(window("Error"), "OK");
		}
		Files.delete(dxp.toPath());
	}

	@Test
	@Order(4)
	void editSongWritesTheNewTitle() throws Exception {
		clickCell(table(), BETA);
		menu("Songs", Resources.get("brirolia", "mnu_edit_song"));
		Stage editor = window(Resources.get("brirolia", "mnu_edit_song"));
		TextField title = robot.from(editor.getScene().getRoot()).lookup((TextField f) -> BETA.equals(f.getText())).query();
		robot.clickOn(title).push(KeyCode.CONTROL, KeyCode.A).write(DELTA);
		answer(editor, "OK");
		await(() -> cell(table(), DELTA));
		assertEquals(DELTA, SongDatabase.readByPath(b).getTitle());
	}

	@Test
	@Order(5)
	void quickSearchSelectsAReportOfTheMatches() throws Exception {
		menu("Songs", "Quick search...");
		Stage dialog = window(Resources.get("brirolia", "lbl_quick_search"));
		robot.clickOn(robot.from(dialog.getScene().getRoot()).lookup(".text-field").<Node>query()).write(GAMMA).type(KeyCode.ENTER);
		closed(dialog);
		until(() -> model().getSelectedTreeItem() != null
				&& dialog.getTitle().equals(model().getSelectedTreeItem().getValue().getName()));
		until(() -> titles().equals(List.of(GAMMA)));

		// the Delete key removes rows of a playlist only
		clickCell(table(), GAMMA).type(KeyCode.DELETE);
		WaitForAsyncUtils.waitForFxEvents();
		assertEquals(List.of(GAMMA), titles());
	}

	@Test
	@Order(6)
	@SuppressWarnings("unchecked")
	void newReportListsTheSongs() throws Exception {
		menu("Navigator", "New report");
		Stage dialog = window("New report");

		// a date rule keeps its date when a count is typed, and a play time rule shows its number
		click(dialog, Resources.get("brirolia", "btn_new"));
		Stage rules = window("New Rules");
		ListView<MatchSetViewModel> sets = robot.from(rules.getScene().getRoot()).lookup("#matchSetListView").query();
		RuleViewModel rule = sets.getSelectionModel().getSelectedItem().getRules().get(0);
		ReportRuleEditor editor = robot.from(rules.getScene().getRoot()).lookup((Node n) -> n instanceof ReportRuleEditor).query();
		ComboBox<ReportField> field = (ComboBox<ReportField>) editor.getChildren().get(0);
		ComboBox<RuleType> type = (ComboBox<RuleType>) editor.getChildren().get(1);
		Node from = editor.getChildren().get(3);
		robot.interact(() -> field.setValue(ReportField.ADDED));
		robot.clickOn(from).write(new LocalDateStringConverter().toString(LocalDate.of(2021, 3, 4)));
		robot.interact(() -> type.setValue(RuleType.IsInTheLast));
		robot.clickOn(from).push(KeyCode.CONTROL, KeyCode.A).write("12");
		assertEquals(12, rule.getFromNumber());
		assertEquals(LocalDate.of(2021, 3, 4), rule.getStartDate());
		robot.interact(() -> field.setValue(ReportField.PLAYTIME));
		robot.clickOn(from).push(KeyCode.CONTROL, KeyCode.A).write("5");
		assertTrue(rule.toString().contains(" = '5' "), rule.toString());
		answer(rules, "Cancel");
		robot.clickOn(robot.from(dialog.getScene().getRoot()).lookup("#nameField").<Node>query()).write("All songs");
		// without the default limit of 25 the list holds the songs of earlier runs too
		robot.clickOn(robot.from(dialog.getScene().getRoot()).lookup("#limitToCheckBox").<Node>query());
		answer(dialog, "OK");
		clickCell(tree(), "All songs");
		until(() -> titles().containsAll(List.of(ALPHA, DELTA, GAMMA)));
	}

	@Test
	@Order(7)
	void songWindowShowsAlbumAndArtwork() throws Exception {
		clickCell(tree(), "Party");
		until(() -> titles().size() == 2);
		menu("View", "Song window");
		Stage songWindow = await(() -> robot.listWindows().stream()
				.filter(w -> w.isShowing() && w.getScene().getRoot().lookup("#tracksVBox") != null)
				.map(w -> (Stage) w).findFirst().orElse(null));
		assertTrue(songWindow.isAlwaysOnTop());
		VBox tracks = (VBox) songWindow.getScene().getRoot().lookup("#tracksVBox");
		ImageView artwork = (ImageView) songWindow.getScene().getRoot().lookup("#imageView");

		// b has no artwork: the default image; then a with artwork from the same folder
		uncaught.clear();
		clickCell(table(), DELTA);
		until(() -> tracks.getChildren().size() == 2);
		assertEquals(Set.of(ALPHA, DELTA), tracks.getChildren().stream()
				.map(n -> ((AlbumTrackItem) n).getSong().getTitle()).collect(Collectors.toSet()));
		assertTrue(artwork.getImage().getUrl().endsWith("artwork.png"));
		clickCell(table(), ALPHA);
		until(() -> !uncaught.isEmpty() || artwork.getImage().getUrl() == null);
		assertEquals(List.of(), uncaught);
	}

	@Test
	@Order(8)
	void aboutShowsTheVersion() throws Exception {
		menu("Help", "About");
		Stage about = window("About NTag");
		DialogPane pane = (DialogPane) about.getScene().getRoot().lookup(".dialog-pane");
		// the version comes from the first META-INF/MANIFEST.MF on the class path, which under
		// surefire is one of its own jars, so the test compares with what the program read
		assertEquals("About NTag " + new BriroLiaProperties().getVersion(), pane.getHeaderText());
		answer(about, "OK");
	}

	@Test
	@Order(9)
	void closeSavesTheNavigator() throws Exception {
		Stage stage = FxUtil.getPrimaryStage();
		TestFiles.onFx(() -> {
			stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
			return null;
		});
		String sidebar = Files.readString(WORK.resolve("sidebar.xml"));
		assertTrue(sidebar.contains("Box") && sidebar.contains("Party") && sidebar.contains("All songs"), sidebar);
		assertFalse(sidebar.contains("Trash"));
		TestFiles.onFx(() -> {
			new ArrayList<>(Window.getWindows()).forEach(Window::hide);
			return null;
		});
	}

	/*
	 * Helpers
	 */

	static Scene scene() {
		return FxUtil.getPrimaryStage().getScene();
	}

	static NavTreeView tree() {
		return robot.from(scene().getRoot()).lookup("#navTreeView").query();
	}

	static SongTableView table() {
		return robot.from(scene().getRoot()).lookup("#songTableView").query();
	}

	static BriroLiaViewModel model() {
		return tree().getViewModel();
	}

	static String label(String id) {
		return ((Labeled) scene().lookup(id)).getText();
	}

	static List<String> titles() {
		return new ArrayList<>(table().getItems()).stream().map(Song::getTitle).collect(Collectors.toList());
	}

	static TreeItem<NavItem> child(TreeItem<NavItem> parent, String name) {
		return parent.getChildren().stream().filter(i -> name.equals(i.getValue().getName())).findFirst().orElse(null);
	}

	/** The playlist of that name anywhere in the navigator. */
	static Playlist playlist(String name) {
		return model().getPlaylists().stream().filter(p -> name.equals(p.getName())).findFirst().orElseThrow();
	}

	/** The filled tree or table cell showing the text, or null. */
	static Node cell(Node view, String text) {
		return robot.from(view).lookup((Node n) -> (n instanceof TreeCell || n instanceof TableCell)
				&& n.isVisible() && text.equals(((Labeled) n).getText())).tryQuery().orElse(null);
	}

	/** The visible label, button or menu entry under the root showing the text, or null. */
	static Node labeled(Parent root, String text) {
		return robot.from(root).lookup((Node n) -> n instanceof Labeled && n.isVisible()
				&& text.equals(((Labeled) n).getText())).tryQuery().orElse(null);
	}

	static FxRobotInterface clickCell(Node view, String text) throws TimeoutException {
		return robot.clickOn(await(() -> cell(view, text)));
	}

	static void click(Window window, String text) throws TimeoutException {
		robot.clickOn(await(() -> labeled(window.getScene().getRoot(), text)));
	}

	/** Clicks a button of the dialog and waits for the dialog to close. */
	static void answer(Stage dialog, String button) throws TimeoutException {
		click(dialog, button);
		closed(dialog);
	}

	/**
	 * Waits for the dialog to close and gives its owner the focus back, as a window manager would:
	 * under a bare X server the focus would follow the pointer and close every menu it leaves.
	 */
	static void closed(Stage dialog) throws TimeoutException {
		until(() -> !dialog.isShowing());
		focus(dialog.getOwner() instanceof Stage ? dialog.getOwner() : FxUtil.getPrimaryStage());
	}

	static void focus(Window window) {
		robot.interact(window::requestFocus);
	}

	/** Opens a menu of the main window's menu bar and clicks one of its entries. */
	static void menu(String menu, String item) throws TimeoutException {
		focus(FxUtil.getPrimaryStage());
		robot.clickOn(await(() -> labeled((Parent) scene().lookup(".menu-bar"), menu)));
		popupItem(item);
	}

	/** Clicks an entry of the menu or context menu that is open. */
	static void popupItem(String item) throws TimeoutException {
		robot.clickOn(await(() -> robot.listWindows().stream()
				.filter(w -> w instanceof ContextMenu && w.isShowing())
				.map(w -> labeled(w.getScene().getRoot(), item))
				.filter(Objects::nonNull).findFirst().orElse(null)));
	}

	/** Replaces the text of the dialog's text field. */
	static void fill(Window dialog, String text) {
		robot.clickOn(robot.from(dialog.getScene().getRoot()).lookup(".text-field").<Node>query())
				.push(KeyCode.CONTROL, KeyCode.A).write(text);
	}

	static void newGroup(String name, String button) throws TimeoutException {
		menu("Navigator", "New group");
		Stage dialog = window("NTag");
		fill(dialog, name);
		answer(dialog, button);
	}

	/** Waits for a showing window with the title. */
	static Stage window(String title) throws TimeoutException {
		return await(() -> robot.listWindows().stream()
				.filter(w -> w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle()))
				.map(w -> (Stage) w).findFirst().orElse(null));
	}

	static <T> T await(Supplier<T> find) throws TimeoutException {
		AtomicReference<T> found = new AtomicReference<>();
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> {
			found.set(find.get());
			return found.get() != null;
		});
		return found.get();
	}

	static void until(Callable<Boolean> condition) throws TimeoutException {
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, condition);
		WaitForAsyncUtils.waitForFxEvents();
	}
}

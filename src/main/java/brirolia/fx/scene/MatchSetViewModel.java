/*
 * Models a tree of match conditions for editing: each node has a match type, its own rules and
 * nested child nodes of the same type. Listeners on the rules, the children and the match type
 * rebuild the node's summary text through toString. Child lists are created with extractors, so a
 * change to a child's summary or match type also counts as a change in the parent's list, and the
 * new text travels up to the root. One constructor builds the tree from a MatchSet, and toMatchSet
 * turns it back into MatchSet objects recursively.
 */
package brirolia.fx.scene;

import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Callback;

import brirolia.model.report.MatchSet;
import brirolia.model.report.MatchType;
import brirolia.model.report.Rule;

import toolbox.io.Resources;

public class MatchSetViewModel
{

	private StringProperty summary = new SimpleStringProperty(this, "summary", "");
	
	private ObservableList<MatchSetViewModel> conditions;
	private ObservableList<RuleViewModel> rules;
	private ObjectProperty<MatchType> matchType;
	
	/*----------------------------------------------------------------------------------------------+
	| cell value extractor to observe										|
	+----------------------------------------------------------------------------------------------*/
	
	public static Callback<MatchSetViewModel, Observable[]> extractor()
	{
		// The extractor makes a list report an update whenever an element's summary or match type
		// changes, not only when elements are added or removed.
		return (MatchSetViewModel vm) -> new Observable[] { vm.summaryProperty(), vm.matchTypeProperty() };
	}
	
	/*----------------------------------------------------------------------------------------------+
	| constructors																					|
	+----------------------------------------------------------------------------------------------*/
	
	public MatchSetViewModel()
	{
		this.conditions = FXCollections.observableArrayList(MatchSetViewModel.extractor());
		this.rules = FXCollections.observableArrayList(RuleViewModel.extractor());
		this.matchType = new SimpleObjectProperty<>(this, "matchType", MatchType.All);
		
		// we want to know when owned sub sets change
		this.rules.addListener((javafx.collections.ListChangeListener.Change<? extends RuleViewModel> c) -> { this.setSummary(this.toString()); });
		// A parent sees a child's new summary through this listener, because the conditions list
		// was built with the extractor.
		this.conditions.addListener((javafx.collections.ListChangeListener.Change<? extends MatchSetViewModel> c) -> { this.setSummary(this.toString()); });
		this.matchType.addListener((ov, o, n) -> { this.setSummary(this.toString()); });
		
		this.summary.addListener((v, o, n) -> { });
	}
	
	public MatchSetViewModel(MatchSet matchSet)
	{
		this();
		// The children are built recursively, and each add fires the list listeners, so summaries
		// are rebuilt from the bottom up.
		this.setMatchType(matchSet.getMatchType());
		
		for(Rule r : matchSet.getRules())
			this.rules.add(new RuleViewModel(r));
		
		for(MatchSet ms : matchSet.getConditions())
			this.conditions.add(new MatchSetViewModel(ms));
		
		// An empty MatchSet whose type is already All fires no listener at all, so this call is
		// still needed to replace the empty starting summary with "*".
		this.setSummary(this.toString());
	}
	
	/*----------------------------------------------------------------------------------------------+
	| default rule matchSet factory																	|
	+----------------------------------------------------------------------------------------------*/
	
	public static MatchSetViewModel createInitialCondition()
	{
		// Builds a root set of type All holding one child condition, and that child holds one
		// default rule, which gives the editor one entry to start from.
		MatchSetViewModel vm = new MatchSetViewModel();
		vm.setMatchType(MatchType.All);
		
		// Create sub condition		
		MatchSetViewModel condition = new MatchSetViewModel();
		vm.getConditions().add(condition);
		
		// Create a rule first
		condition.getRules().add(new RuleViewModel());
				
		return vm;
	}
	
	/*----------------------------------------------------------------------------------------------+
	| public methods
	+----------------------------------------------------------------------------------------------*/
	
	public MatchSet toMatchSet()
	{
		MatchSet ms = new MatchSet();
		ms.setMatchType(this.getMatchType());
		
		for(RuleViewModel vm : this.rules)
			ms.getRules().add(vm.toRule());
		
		// Recurses through the child conditions, mirroring the MatchSet constructor.
		for(MatchSetViewModel vm : this.conditions)
				ms.getConditions().add(vm.toMatchSet());
		
		return ms;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		// A node with no rules and no conditions shows as "*".
		if(this.conditions.isEmpty() && this.rules.isEmpty())
			sb.append("*");
		else
		{
			// when theres more than one rule or condition. otherwise its not needed
			if(this.rules.size() > 1 || this.conditions.size() > 1)
				sb.append('(');
			
			for(RuleViewModel rule : this.rules)
			{
				// The separator test relies on the opening "(" being a single character: a length
				// above 1 means an item has already been written. With no parenthesis the first
				// rule starts from length 0, so it gets no separator.
				if(sb.length() > 1)
					sb.append(Resources.get("brirolia", this.getMatchType() == MatchType.Any ? "lbl_or" : "lbl_and"));
				
				sb.append(' ');
				sb.append(rule);
				sb.append(' ');
			}
			
			for(MatchSetViewModel condition : this.conditions)
			{
				if(sb.length() > 1)
					sb.append(Resources.get("brirolia", this.getMatchType() == MatchType.Any ? "lbl_or" : "lbl_and"));
				
				// Uses the child's stored summary and does not call its toString, so it depends on
				// the child's listeners having kept that summary current.
				sb.append(condition.getSummary());
			}
			
			// when theres more than one rule or condition. otherwise its not needed
			if(this.rules.size() > 1 || this.conditions.size() > 1)
				sb.append(')');
		}
		
		return sb.toString();
	}
	
	/*----------------------------------------------------------------------------------------------+
	| getters & setters
	+----------------------------------------------------------------------------------------------*/
	
	public final StringProperty summaryProperty()
	{
		return this.summary;
	}
	
	public final String getSummary()
	{
		return this.summaryProperty().get();
	}
	
	public final void setSummary(final java.lang.String summary)
	{
		this.summaryProperty().set(summary);
	}
	
	public ObservableList<MatchSetViewModel> getConditions()
	{
		return this.conditions;
	}
	
	public ObservableList<RuleViewModel> getRules()
	{
		return this.rules;
	}

	public final ObjectProperty<MatchType> matchTypeProperty()
	{
		return this.matchType;
	}

	public final MatchType getMatchType()
	{
		return this.matchTypeProperty().get();
	}

	public final void setMatchType(final MatchType matchType)
	{
		this.matchTypeProperty().set(matchType);
	}
	
}

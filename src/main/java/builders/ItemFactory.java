package builders;

import children.ChildItem;
import factories.NodeFactory;
import items.Item;
import items.ItemExtras;
import items.ItemSetup;
import roots.RootSource;
import sources.Source;

import java.util.Collection;
import java.util.LinkedList;

public class ItemFactory extends NodeFactory {

	/**
	 * Gives one ChildItem per source name, each with the source's options. node must be a
	 * RootSource or the casts throw. No names gives an empty list.
	 */
	@Override
	public Collection<Item> buildNodes(Source node) {

		// we will create a list of nodes
		Collection<Item> nodes = new LinkedList<>();

		// creating a node for each name of the source
		for (String nodeName : node.getNames()) {
			// creating the node child
			final ChildItem root = new ChildItem();

			// assigning content to the child node
			ItemSetup.copyContent(root, ((RootSource) node).getContent());
			ItemSetup.assignName(node, root, nodeName);
			ItemExtras.apply(((RootSource) node).getExtras(), root);

			// adding the created node to the list
			nodes.add(root);

			root.setOptions(node.getOptions());
		}

		return nodes;

	}

	@Override
	public RootSource createRoot() {
		return new RootSource();
	}

}

/*
 * Bundles five Layout instances and a counter, all created and zeroed in the constructor except
 * history and pending, which are created by their field initialisers.
 */
package unnamed;

public class ItemLists
{
	Layout pending = new Layout();
	Layout active = new Layout();
	Layout spare;
	int count;
	Layout history = new Layout();
	Layout reserve;

	public ItemLists()
	{
		this.spare = new Layout();
		this.reserve = new Layout();
		this.count = 0;
	}
}

package ms.core.support;

/**
 * Adds the paging fields page, pages, pagesize and rows to the same field map, so they serialise
 * beside result, code, msg and data.
 */
public class ApiPageJsonView extends ApiJsonView {

	public ApiPageJsonView(){
		super();
	}
	
	public int getPage() {
		// Call setPage first: an absent field is null, and unboxing it throws
		// NullPointerException.
		return (int) getField("page");
	}
	
	public void setPage(int page) {
		this.addField("page", page);
	}
	
	public int getPages() {
		return (int) getField("pages");
	}

	public void setPages(int pages) {
		this.addField("pages", pages);
	}

	public int getPagesize() {
		return (int) getField("pagesize");
	}

	public void setPagesize(int pagesize) {
		this.addField("pagesize", pagesize);
	}

	public int getRows() {
		return (int) getField("rows");
	}

	public void setRows(int rows) {
		this.addField("rows", rows);
	}
	
}

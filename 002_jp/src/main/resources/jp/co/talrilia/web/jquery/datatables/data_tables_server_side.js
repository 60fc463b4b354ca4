// DataTables on a table whose rows come from the ajax URL (placeholders filled by DataTablesUtil.getScript_serverSide).
// With serverSide true the server pages, sorts and searches; otherwise all rows are loaded once.
// No initial order: the rows stay in the order of the query (its ORDER BY) until a column is clicked.
document.addEventListener('DOMContentLoaded', function() {
  new DataTable('${selector}', {
    ajax: { url: '${ajaxUrl}' },
    serverSide: ${serverSide},
    processing: true,
    order: [],
    language: { info: '${info}' },
    pageLength: ${displayLength},
    lengthMenu: ${lengthMenu},
    ${columnDefs}
  });
});

// DataTables on a table whose rows come from the ajax URL (placeholders filled by DataTablesUtil.getScript_serverSide).
// With serverSide true the server pages, sorts and searches; otherwise all rows are loaded once.
document.addEventListener('DOMContentLoaded', function() {
  new DataTable('${selector}', {
    ajax: { url: '${ajaxUrl}' },
    serverSide: ${serverSide},
    processing: true,
    language: { info: '${info}' },
    pageLength: ${displayLength},
    lengthMenu: ${lengthMenu},
    ${columnDefs}
  });
});

// DataTables on a table whose rows are in the page (placeholders filled by DataTablesUtil.getScript_standard).
document.addEventListener('DOMContentLoaded', function() {
  new DataTable('${selector}', {
    language: { url: '${languageUrl}' },
    pageLength: ${displayLength},
    lengthMenu: ${lengthMenu},
    ${columnDefs}
  });
});

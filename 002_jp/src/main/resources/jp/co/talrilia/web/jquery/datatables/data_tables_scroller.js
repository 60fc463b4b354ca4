// DataTables on a table whose rows are all loaded once from the ajax URL and drawn as they scroll into view
// (Scroller; placeholders filled by DataTablesUtil.getScript_scroller).
document.addEventListener('DOMContentLoaded', function() {
  new DataTable('${selector}', {
    ajax: { url: '${ajaxUrl}' },
    deferRender: true,
    scrollY: '60vh',
    scroller: true,
    language: { url: '${languageUrl}' },
    ${columnDefs}
  });
});

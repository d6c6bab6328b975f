package com.midarix.keepnotes

import android.app.Application
import android.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Keeps four filter inputs (query, colour, sort type, folder) in separate LiveData, merges them
 * into one FilterParams, and re-runs the repository search whenever any input changes; the result
 * is then filtered, sorted and split in memory so pinned notes lead.
 */
class NoteViewModel(application: Application) : AndroidViewModel(application) {
    
    private val repository: NoteRepository
    
    // 搜索和过滤相关的LiveData
    private val _searchQuery = MutableLiveData<String>("")
    val searchQuery: LiveData<String> = _searchQuery
    
    private val _selectedColor = MutableLiveData<Int>(0) // 0为默认（全部）
    val selectedColor: LiveData<Int> = _selectedColor
    
    private val _sortType = MutableLiveData<Int>(1) // 默认按最后编辑排序
    val sortType: LiveData<Int> = _sortType
    
    // 当前选中的文件夹 ID - 默认为 0 (全部笔记)
    private val _selectedFolderId = MutableLiveData<Int>(0)
    
    // 过滤后的笔记列表
    val filteredNotes: LiveData<List<Note>>
    
    // 所有笔记
    val allNotes: LiveData<List<Note>>
    
    // 所有文件夹
    val allFolders: LiveData<List<Folder>>
    
    // 每个文件夹的笔记数量 Map (folderId -> count)
    val noteCountsByFolder: LiveData<Map<Int, Int>>
    
    init {
        val database = NoteDatabase.getDatabase(application)
        val noteDao = database.noteDao()
        val folderDao = database.folderDao()
        // The non-null assertions throw at construction if either DAO comes back null, so the view
        // model never holds a half-built repository.
        repository = NoteRepository(noteDao!!, folderDao!!)
        
        allNotes = repository.allNotes.asLiveData()
        allFolders = repository.allFolders.asLiveData()
        
        // 计算笔记数量 Map
        noteCountsByFolder = allNotes.map { notes ->
            notes.groupBy { it.folderId }.mapValues { it.value.size }
        }
        
        // 创建一个中介LiveData来合并搜索、颜色、排序和文件夹过滤条件
        val filterLiveData = MediatorLiveData<FilterParams>()
        // Seeding the mediator matters: each source callback copies the current value, and a null
        // value would make every ?.copy yield null, so no filter would ever be emitted.
        filterLiveData.value = currentParams()
        
        // 当任一过滤条件发生变化时，更新过滤参数
        filterLiveData.addSource(_searchQuery) { query ->
            filterLiveData.value = filterLiveData.value?.copy(query = query)
        }
        
        // Each source callback replaces only its own field and keeps the other three, so changing
        // the colour keeps the current query, sort and folder.
        filterLiveData.addSource(_selectedColor) { color ->
            filterLiveData.value = filterLiveData.value?.copy(color = color)
        }
        
        filterLiveData.addSource(_sortType) { sort ->
            filterLiveData.value = filterLiveData.value?.copy(sortType = sort)
        }
        
        filterLiveData.addSource(_selectedFolderId) { folderId ->
            filterLiveData.value = filterLiveData.value?.copy(folderId = folderId)
        }
        
        // 基于最新的过滤参数查询笔记
        filteredNotes = filterLiveData.switchMap { params ->
            repository.searchNotesWithColor("%${params.query}%", params.color).asLiveData().map { notes ->
                // 颜色过滤
                val colorFiltered = if (params.color != 0) {
                    // White keeps white notes and also notes with color 0, so it acts as a combined
                    // pick of those two; any other nonzero value is an exact match, and 0 skips
                    // this filter.
                    notes.filter { it.color == params.color || (params.color == Color.WHITE && it.color == 0) }
                } else {
                    // Colour 0 means no colour filter; with Color.WHITE, a note with colour 0 also
                    // passes, so white and uncoloured notes show together.
                    notes
                }
                
                // 文件夹过滤
                val folderFiltered = if (params.folderId != 0) {
                    // Folder id 0 keeps notes from every folder; any other id is an exact match on
                    // folderId.
                    colorFiltered.filter { it.folderId == params.folderId }
                } else {
                    colorFiltered
                }
                
                // 1. 分离置顶与普通笔记
                val pinned = folderFiltered.filter { it.isPinned }
                // Pinned and unpinned notes are sorted separately and then joined, so a pinned
                // note stays above every unpinned one whatever the sort key.
                val unpinned = folderFiltered.filter { !it.isPinned }
                
                // 2. 分别排序
                val sorter: (Note) -> Long = when (params.sortType) {
                    // Types 1 and 2 share the same key, as do 3 and 4; only the direction below
                    // tells them apart.
                    1 -> { note -> note.modifiedAt } // 最后编辑 (降序)
                    2 -> { note -> note.modifiedAt } // 上次编辑 (升序)
                    3 -> { note -> note.createdAt }       // 创建日期 (降序)
                    4 -> { note -> note.createdAt }       // 创建日期 (升序)
                    else -> { note -> note.modifiedAt }
                }
                
                // Only types 1 and 3 sort descending; type 2, type 4 and any unknown value such as
                // 5 sort ascending, so 5 ends up as modifiedAt ascending.
                val isDescending = (params.sortType == 1 || params.sortType == 3)
                
                // sortedBy and sortedByDescending are stable, so notes with equal timestamps keep
                // the order the repository returned.
                val sortedPinned = if (isDescending) pinned.sortedByDescending(sorter) else pinned.sortedBy(sorter)
                val sortedUnpinned = if (isDescending) unpinned.sortedByDescending(sorter) else unpinned.sortedBy(sorter)
                
                // 3. 合并：置顶始终在最前面
                sortedPinned + sortedUnpinned
            }
        }
        
        // 初始化时检查并关闭所有已过期的提醒
        viewModelScope.launch {
            // A one-time snapshot taken at start-up, not the live flow, so reminders that expire
            // later stay active until the next view model is created.
            val notes = repository.getAllNotesSync()
            val currentTime = System.currentTimeMillis()
            // The comparison is strict, so a reminder whose time equals the current millisecond is
            // left active; each expired note is written back with its own update call.
            notes.filter { it.isReminderActive && it.reminderTime < currentTime }.forEach { note ->
                note.isReminderActive = false
                repository.update(note)
            }
        }
    }
    
    private fun currentParams(): FilterParams {
        // The fallbacks repeat the initial values of the four fields, so a missing value acts as
        // the default filter.
        return FilterParams(_searchQuery.value ?: "", _selectedColor.value ?: 0, _sortType.value ?: 1, _selectedFolderId.value ?: 0)
    }
    
    /**
     * A data class, so copy can change one field and two sets of equal params compare equal.
     */
    data class FilterParams(val query: String, val color: Int, val sortType: Int, val folderId: Int)
    
    /**
     * 设置搜索查询
     */
    fun setSearchQuery(query: String) {
        /**
         * setValue, so this must run on the main thread.
         */
        _searchQuery.value = query
    }
    
    /**
     * 设置选中的颜色
     */
    fun setSelectedColor(color: Int) {
        _selectedColor.value = color // 即使是 0 也要设置，因为默认是 0 (全部)
    }
    
    /**
     * 设置排序方式
     */
    fun setSortType(type: Int) {
        _sortType.value = type
    }
    
    /**
     * 设置当前选中的文件夹
     */
    fun setSelectedFolder(folderId: Int) {
        _selectedFolderId.value = folderId
    }
    
    /**
     * 检查颜色过滤或排序是否不是默认值
     */
    fun isFilteredActive(): Boolean {
        // Only colour and sort count here; a search query or a selected folder does not make this
        // return true.
        return _selectedColor.value != 0 || 
               _sortType.value != 1 // 1 是默认按最后编辑排序
    }
    
    // 添加笔记
    fun addNote(note: Note) = viewModelScope.launch {
        // Runs in viewModelScope without waiting; the returned Job lets a caller join or cancel
        // it.
        repository.insert(note)
    }
    
    // 添加笔记并返回 ID
    suspend fun addNoteSync(note: Note): Long {
        // Suspends until the insert finishes and hands back the id the repository returns.
        return repository.insert(note)
    }
    
    // 更新笔记
    fun updateNote(note: Note) = viewModelScope.launch {
        repository.update(note)
    }
    
    // 删除笔记
    fun deleteNote(note: Note) = viewModelScope.launch {
        repository.delete(note)
    }
    
    // 添加文件夹
    fun addFolder(folder: Folder) = viewModelScope.launch {
        repository.insertFolder(folder)
    }
    
    suspend fun addFolderSync(folder: Folder): Long {
        // Uses insertFolderWithId, not insertFolder as addFolder does, so the caller gets the id
        // back.
        return repository.insertFolderWithId(folder)
    }
    
    // 删除文件夹
    fun deleteFolder(folder: Folder) = viewModelScope.launch {
        repository.deleteFolder(folder)
    }
    
    // 获取所有笔记（同步）
    suspend fun getAllNotesSync(): List<Note> {
        // Reads once, with no updates afterwards, unlike the allNotes LiveData.
        return repository.getAllNotesSync()
    }
    
    // 获取所有文件夹（同步）
    suspend fun getAllFoldersSync(): List<Folder> {
        return repository.getAllFoldersSync()
    }
}
